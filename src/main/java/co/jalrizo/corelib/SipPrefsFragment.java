/*
 * Builds the SIP account settings screen from an XML layout and stores each preference widget it
 * finds in a field on the owning SIPAccount activity. It sets each widget's summary from the
 * default SharedPreferences. When config.sessioncloud is false, the full set of account, server,
 * transport, NAT and tunnel settings is kept. When it is true, the tunnel category is removed and
 * HandlePreconfiguredType trims the screen to the account's preconfigured type.
 * onSharedPreferenceChanged then keeps summaries in step with edits, key by key. For the
 * accountenabled key it also sends registration or tunnel events to the activity's service and
 * saves the profiles.
 */
package co.jalrizo.corelib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

/**
 * Both onCreatePreferences and onSharedPreferenceChanged go through the activity's preference
 * fields, so the change handler can only update widgets that setup, or other code on the activity,
 * has already assigned.
 */
public class SipPrefsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener
{
	
	/**
	 * Owning activity, which also holds every preference reference this fragment writes and reads.
	 * It stays null after the no-arg constructor until onAttach sets it, so nothing here may touch
	 * it before attachment.
	 */
	SIPAccount mActivity;
	/**
	 * Profile being edited, read from SIPAccount's static field at construction. The enable
	 * handler writes AccountEnabled on it and reads ProfileId and EnableTunnel from it, and
	 * onPreferenceClick hands it to DialRulesList.
	 */
	Profile tmpProfile;
	/**
	 * Built with no Looper argument, so it posts to the Looper of the thread that created the
	 * fragment; its one use is the delayed tunnel start in the enable handler.
	 */
	Handler mHandler  = new Handler();
	
	/**
	 * Takes the activity directly; onAttach later replaces it with the attached context, so both
	 * paths end with the same kind of object in mActivity.
	 */
	public SipPrefsFragment(SIPAccount act)
	{
		mActivity = act;
		// Captured once here; later changes to SIPAccount.tmpProfile are not seen by this fragment
		// instance.
		tmpProfile = SIPAccount.tmpProfile;
	}
	
	/**
	 * Used when the system recreates the fragment, after a rotation or a restore. onAttach then
	 * hands it its activity.
	 */
	public SipPrefsFragment()
	{
		// Passes null on purpose; the profile is still read from the static field, and the
		// activity arrives in onAttach.
		this(null);
	}
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// The hosting context must be a SIPAccount, otherwise this cast throws a
		// ClassCastException during attachment.
		mActivity = (SIPAccount) context;
	}
	
	/**
	 * Opens the dial rule list for the profile being edited. The screen's pending values are saved
	 * through the activity first so the list starts from the current edits.
	 */
	public void onPreferenceClick()
	{
    	mActivity.saveTmpPreferences();
		Intent i = new Intent(mActivity, DialRulesList.class);
		// The Intent carries no extras, so the profile reaches DialRulesList only through this
		// static field, which must be set before startActivity.
		DialRulesList.prof = tmpProfile;
		startActivity(i);
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		try
		{
	    	SharedSettings sharedSetting = SharedSettings.Instance();
    		// This is the store the preference widgets persist to, so every summary below is read
    		// from the same values the widgets show.
    		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
    		preferences.edit().clear();
    		// Runs before the XML is inflated, so any values it places in the store are the ones
    		// the widgets pick up when they attach.
    		mActivity.loadTmpPreferences();
    		
    		// Load the layout XML file.
    		addPreferencesFromResource(R.xml.sipaccount);
	    	
	    	Config config = sharedSetting.GetConfig();
			
	    	// Username preference
			mActivity.mUsername = (EditTextPreference) findPreference("username");
			// getString with an empty default means an unset key shows an empty summary rather
			// than null.
			mActivity.mUsername.setSummary(preferences.getString("username", ""));
			
			// Password preference
			mActivity.mPassword = (EditTextPreference) findPreference("password");
			// The summary masks the password with one asterisk per character: for example, a
			// six-character password gives "******". When no password is stored, the summary is
			// left as the layout defined it.
			if (mActivity.mPassword.getText() != null) {
                String ast = "";
                for (int i=0; i<mActivity.mPassword.getText().length(); i++)
                        ast += "*";
                mActivity.mPassword.setSummary(ast);
			}
			
			// Display Name preference
			mActivity.mDisplayname = (EditTextPreference) findPreference("displayname");
			mActivity.mDisplayname.setSummary(preferences.getString("displayname", ""));	
			
			// Enable account preference
			mActivity.mAccountEnabled = (SwitchPreferenceCompat) findPreference("accountenabled");
			
           	// Switch summaries follow the stored boolean with a default of false, so a key that
           	// was never written shows the disabled text.
           	if ( preferences.getBoolean("accountenabled", false))
           	{
           		mActivity.mAccountEnabled.setSummary(getString(R.string.checkbox_enabled));
           	}
           	else
           	{
           		mActivity.mAccountEnabled.setSummary(getString(R.string.checkbox_disabled));
           	}
           	
           	// In session-cloud mode the tunnel category is dropped here first. That is why
           	// HandlePreconfiguredType checks its own lookup of tunnel_category for null before
           	// removing it again.
           	if ( config.sessioncloud )
        	{
        		PreferenceCategory tunCategory = (PreferenceCategory) findPreference("tunnel_category");
        		getPreferenceScreen().removePreference(tunCategory);
        	}
           	
           	// Manual-account mode keeps the full server, transport, NAT and tunnel settings and
           	// captures each of them into the activity.
           	if ( !config.sessioncloud )
        	{
	           	
	        	// The dial-rule preference may be absent from the layout, so it only gets this
	        	// fragment as its external listener when found.
	        	DialRulePreference dialRulePref = (DialRulePreference) findPreference("dialrulepref");
	        	if (dialRulePref != null )
	        		dialRulePref.setExternalListener(this);
	
	
	    		// Account name preference
	    		mActivity.mAccountName = (EditTextPreference) findPreference("accountname");
	    		mActivity.mAccountName.setSummary(preferences.getString("accountname", ""));
	    		
	    		// In this mode the subdomain field is taken out of the server details, leaving
	    		// domain and proxy as the server inputs. The subdomain is only removed when the
	    		// layout has it, but sDetails itself is used without a null check.
	    		PreferenceCategory sDetails = (PreferenceCategory) findPreference("server_details");
    			
    			// Sub Domain name preference
    			mActivity.mSubdomain = (EditTextPreference) findPreference("subdomain");
    			if (mActivity.mSubdomain != null)
    				sDetails.removePreference(mActivity.mSubdomain);
    			
    			// Domain Name preference
    			mActivity.mDomain = (EditTextPreference) findPreference("domain");
    			mActivity.mDomain.setSummary(preferences.getString("domain", ""));
    			
    			// Proxy Name preference
    			mActivity.mProxy = (EditTextPreference) findPreference("proxy");
    			mActivity.mProxy.setSummary(preferences.getString("proxy", ""));
    			
    	    	// Authentication user name preference
    			mActivity.mAuth = (EditTextPreference) findPreference("authusername");
    			mActivity.mAuth.setSummary(preferences.getString("authusername", ""));
    			
    			// Voicemail number preferences
    			mActivity.mVoicemail = (EditTextPreference) findPreference("voicemail");
    			mActivity.mVoicemail.setSummary(preferences.getString("voicemail", "")); 
    			
    			// Balance check preferences
    			mActivity.mBalanceCheck = (EditTextPreference) findPreference("balancecheck");
    			mActivity.mBalanceCheck.setSummary(preferences.getString("balancecheck", "")); 
    			
    			// DTMF preferences
    			mActivity.mDtmf = (ListPreference) findPreference("dtmfmode"); 	
           		mActivity.mDtmf.setSummary(preferences.getString("dtmfmode", ""));
           		
           		// Incoming CallerID preferences
    			mActivity.mIncomingCallerId = (ListPreference) findPreference("incomingcallerid"); 	
    			mActivity.mIncomingCallerId.setSummary(preferences.getString("incomingcallerid", ""));
    			
    			// Transport preferences
    			mActivity.mTransport = (ListPreference) findPreference("transport"); 	
    			// An empty stored transport is replaced by the first entry value.
    			// ListPreference.setValueIndex persists that value when the preference is
    			// persistent.
    			if (preferences.getString("transport", "").equals(""))
       				mActivity.mTransport.setValueIndex(0);
    			// The store is read again after the possible default, so on first run the summary
    			// can show the value just written by setValueIndex rather than an empty string.
    			mActivity.mTransport.setSummary(preferences.getString("transport", ""));
    			
    			// Incoming preferences
    			mActivity.mIncoming = (SwitchPreferenceCompat) findPreference("incoming");
               	if (preferences.getBoolean("incoming", false))
               		mActivity.mIncoming.setSummary(getString(R.string.checkbox_enabled));
               	else
               		mActivity.mIncoming.setSummary(getString(R.string.checkbox_disabled));
               	
               	// Sip register Expiry time preference
               	mActivity.mRegexpiry = (EditTextPreference) findPreference("sipregister");
               	// Numeric settings such as the register expiry are kept as strings, so the summary
               	// simply echoes the stored text.
               	mActivity.mRegexpiry.setSummary(preferences.getString("sipregister", ""));
               	
               	// Subscribe enabled disabled preferences
               	mActivity.mSubscribe = (SwitchPreferenceCompat) findPreference("subscribe");
               	if ( preferences.getBoolean("subscribe", false))
               		mActivity.mSubscribe.setSummary(getString(R.string.checkbox_enabled));
               	else
               		mActivity.mSubscribe.setSummary(getString(R.string.checkbox_disabled));
               	
               	// Proxy require preference
               	mActivity.mProxyRequire = (SwitchPreferenceCompat) findPreference("proxyrequire");
               	if ( preferences.getBoolean("proxyrequire", false))
               		mActivity.mProxyRequire.setSummary(getString(R.string.checkbox_enabled));
               	else
               		mActivity.mProxyRequire.setSummary(getString(R.string.checkbox_disabled));
               	
               	// UDP enabled disabled preferences
               	mActivity.mUdpenabled = (SwitchPreferenceCompat) findPreference("udp");
               	if ( preferences.getBoolean("udp", false))
               		mActivity.mUdpenabled.setSummary(getString(R.string.checkbox_enabled));
               	else
               		mActivity.mUdpenabled.setSummary(getString(R.string.checkbox_disabled));
               	
               	// Remote Username preference
               	mActivity.mIgnoreDisplayName = (SwitchPreferenceCompat) findPreference("remoteusername");
               	if ( preferences.getBoolean("remoteusername", false))
               		mActivity.mIgnoreDisplayName.setSummary(getString(R.string.checkbox_enabled));
               	else
               		mActivity.mIgnoreDisplayName.setSummary(getString(R.string.checkbox_disabled));
               	
               	// Private Ip  preference
               	mActivity.mPrivateIP = (SwitchPreferenceCompat) findPreference("privateip");
               	if ( preferences.getBoolean("privateip", false))
               		mActivity.mPrivateIP.setSummary(getString(R.string.checkbox_enabled));
               	else
               		mActivity.mPrivateIP.setSummary(getString(R.string.checkbox_disabled));
               	
               	// Push single register preference
               	mActivity.mPushSingleRegister = (SwitchPreferenceCompat) findPreference("pushsingle");
               	if ( preferences.getBoolean("pushsingle", false))
               		mActivity.mPushSingleRegister.setSummary(getString(R.string.checkbox_enabled));
               	else
               		mActivity.mPushSingleRegister.setSummary(getString(R.string.checkbox_disabled));
               	
               	// Block register preference
               	mActivity.mBlockregister = (SwitchPreferenceCompat) findPreference("blockregister");
               	if ( preferences.getBoolean("blockregister", false))
               		mActivity.mBlockregister.setSummary(getString(R.string.checkbox_enabled));
               	else
               		mActivity.mBlockregister.setSummary(getString(R.string.checkbox_disabled));
               	
               	// Use UDP always alive preference
               	mActivity.mUdpinterval = (EditTextPreference) findPreference("interval");
               	// Like the other text settings, the keep-alive interval summary is the raw stored
               	// string, empty when unset.
               	mActivity.mUdpinterval.setSummary(preferences.getString("interval", ""));
               	
        		// Stun  preference
               	mActivity.mStun = (SwitchPreferenceCompat) findPreference("stun");
               	if ( preferences.getBoolean("stun", false))
               		mActivity.mStun.setSummary(getString(R.string.checkbox_enabled));
               	else
               		mActivity.mStun.setSummary(getString(R.string.checkbox_disabled));
               	
               	// Stun 3G preference
               	mActivity.mStun3G = (SwitchPreferenceCompat) findPreference("stun3G");
               	if ( preferences.getBoolean("stun3G", false))
               		mActivity.mStun3G.setSummary(getString(R.string.checkbox_enabled));
               	else
               		mActivity.mStun3G.setSummary(getString(R.string.checkbox_disabled));
               	
               	// Stun server preference
               	mActivity.mStunserver = (EditTextPreference) findPreference("stunserver");
               	mActivity.mStunserver.setSummary(preferences.getString("stunserver", ""));
               	
         		// Outbound Proxy  preference
               	mActivity.mOutboundenabled = (SwitchPreferenceCompat) findPreference("outbound_proxy_enabled");
               	if ( preferences.getBoolean("outbound_proxy_enabled", false))
               		mActivity.mOutboundenabled.setSummary(getString(R.string.checkbox_enabled));
               	else
               		mActivity.mOutboundenabled.setSummary(getString(R.string.checkbox_disabled));
               	
               	// Outbound domain preference
               	mActivity.mOutboundDomain = (EditTextPreference) findPreference("outbound_domain");
               	mActivity.mOutboundDomain.setSummary(preferences.getString("outbound_domain", ""));
               	
               	// Outbound Transport preference
               	mActivity.mOutboundTransport = (ListPreference) findPreference("outbound_transport"); 	
        		if (preferences.getString("outbound_transport", "").equals(""))
   					mActivity.mOutboundTransport.setValueIndex(0);
        		// Same default-then-read pattern as the transport: an empty value takes the first
        		// entry, then the summary reads the store again.
        		mActivity.mOutboundTransport.setSummary(preferences.getString("outbound_transport", ""));
       			
       			// Audio encryption preference
               	mActivity.mEncryptAudio = (ListPreference) findPreference("encrypt_audio"); 	
        		if (preferences.getString("encrypt_audio", "").equals(""))
   					mActivity.mEncryptAudio.setValueIndex(0);
        		// Unlike the transport lists, this summary uses getEntry, the display label of the
        		// selected item, rather than the stored value. After setValueIndex(0) it shows the
        		// first entry's label.
        		mActivity.mEncryptAudio.setSummary(mActivity.mEncryptAudio.getEntry());
		
        		// Hide the dial plan for the free version
    			if ( SharedSettings.Instance().freeVersion())
    			{
    				// For the free version the whole dial plan category is removed, so the
    				// dial-rule preference set up above never shows.
    				PreferenceCategory dialCat = (PreferenceCategory) findPreference("dial_plan");
    				getPreferenceScreen().removePreference(dialCat);
    			}
				
    			// Tunnel preference
               	// Enable Tunnel mode preferences
		        if( getString(R.string.use_tunnel).equals("Yes"))
		        {
    				// Reached only when the use_tunnel string resource is exactly "Yes"; the check
    				// is case-sensitive, so any other text takes the branch that removes the
    				// tunnel category.
    				mActivity.mEnableTunnel = (SwitchPreferenceCompat) findPreference("enable_tunnel");
                	if (preferences.getBoolean("enable_tunnel", false))
                	{
                		mActivity.mEnableTunnel.setSummary(getString(R.string.checkbox_enabled));
                		
                	}
                	else
                	{
                		mActivity.mEnableTunnel.setSummary(getString(R.string.checkbox_disabled));
                	}
                	
                	// Tunnel IP preference
        			mActivity.mTunnelIP = (EditTextPreference) findPreference("tunnelip");
        			mActivity.mTunnelIP.setSummary(preferences.getString("tunnelip", ""));
               	}
		        else
		        {
		        	PreferenceCategory tunCategory = (PreferenceCategory) findPreference("tunnel_category");
		        		// mEnableTunnel is still captured and disabled before its category is
		        		// removed, so the change handler's enable_tunnel branch has a widget to
		        		// write to.
		        		mActivity.mEnableTunnel = (SwitchPreferenceCompat) findPreference("enable_tunnel");
            			mActivity.mEnableTunnel.setEnabled(false);
            		getPreferenceScreen().removePreference(tunCategory);
		        }               	 
	       }
	       else // define preference based on the config properties
	       {
	       		// Handle the Basic & Advanced preferences
	       		if ( config.BrandedConfig() == Config.BASIC)
	       		{
	       			// Each of the three branded values takes the same path. A BrandedConfig value
	       			// other than these three leaves the inflated screen as is, apart from the
	       			// tunnel category already removed.
	       			HandlePreconfiguredType(config);
	       		}
	       		else if(config.BrandedConfig() == Config.ADVANCED)
	       		{
	       			HandlePreconfiguredType(config);
	       		}
	       		else if(config.BrandedConfig() == Config.PREMIUM)
	       		{
	       			HandlePreconfiguredType(config);
	       		}
	       }
		}
		catch(Exception ex)
		{
	         // Any exception, such as a cast or a null preference lookup, stops setup at that
	         // point. Widgets handled earlier keep their new summaries, and later ones keep their
	         // layout defaults and stay unassigned on the activity.
	         Log.e("SessionCloud", ex.toString());
		}
		
	}
	
	/*
	 * Removes or adjusts the account and server preferences
	 * depending on the preconfigured account type.
	 */
	public void HandlePreconfiguredType(Config config)
	{
		 // Looks up all four categories before removing anything, so later lookups of children
		 // still resolve through their categories.
		 PreferenceScreen ps = getPreferenceScreen();
		 PreferenceCategory aDetails = (PreferenceCategory) findPreference("account_details");
		 PreferenceCategory sDetails = (PreferenceCategory) findPreference("server_details");
		 PreferenceCategory dDetails = (PreferenceCategory) findPreference("dial_plan");
		 PreferenceCategory tDetails = (PreferenceCategory) findPreference("tunnel_category");
		 // The auth user name stays on screen unless the type below removes it.
		 mActivity.mAuth = (EditTextPreference) findPreference("authusername");
		 // The summary here comes from the widget's own text rather than from the store, which is
		 // what the manual-mode setup uses.
		 mActivity.mAuth.setSummary(mActivity.mAuth.getText());
		 // remove the dial plan config
		 ps.removePreference(dDetails);
		 
		 // By this point the dial plan has been removed for every preconfigured type. The tunnel
		 // category is removed as well unless the config enables the tunnel, and the null check
		 // covers the earlier removal in session-cloud mode.
		 if ( !config.useTunnel && tDetails != null)
			 ps.removePreference(tDetails);
		 
		 // Type 0 hides the whole server details category and the auth user name, so only the
		 // basic account fields remain. For example, an account of type 0 shows neither domain,
		 // proxy nor auth user name.
		 if ( config.PreconfiguredType() == 0 )
		 {
			 ps.removePreference(sDetails);
			 mActivity.mAuth = (EditTextPreference) findPreference("authusername");
			 aDetails.removePreference(mActivity.mAuth);
		 }
		 else if ( config.PreconfiguredType() == 1)
		 {
			 // Type 1 hides the server details but keeps the auth user name left on screen above.
			 ps.removePreference(sDetails);
		 }
		 else if ( config.PreconfiguredType() == 3)
		 {
			// Proxy Name preference
			mActivity.mProxy = (EditTextPreference) findPreference("proxy");
			// Type 3 removes proxy and domain but keeps the subdomain, retitled as the subdomain
			// setting, as the only server input. It also removes the auth user name.
			sDetails.removePreference(mActivity.mProxy);
			
			// Domain Name preference
			mActivity.mDomain = (EditTextPreference) findPreference("domain");
			sDetails.removePreference(mActivity.mDomain);
			
			// Sub Domain name preference
			mActivity.mSubdomain = (EditTextPreference) findPreference("subdomain");
			mActivity.mSubdomain.setTitle(getString(R.string.subdomain_preference));
    		mActivity.mSubdomain.setDialogTitle(getString(R.string.subdomain_preference));
    		
    		// Authentication user name preference
			mActivity.mAuth = (EditTextPreference) findPreference("authusername");
			aDetails.removePreference(mActivity.mAuth);
		 }
		 else if ( config.PreconfiguredType() == 2)
		 {
			// Proxy Name preference
			mActivity.mProxy = (EditTextPreference) findPreference("proxy");
			// Type 2 matches type 3 except that the auth user name stays visible. Any type value
			// other than 0 to 3 leaves the server details untouched.
			sDetails.removePreference(mActivity.mProxy);
			
			// Domain Name preference
			mActivity.mDomain = (EditTextPreference) findPreference("domain");
			sDetails.removePreference(mActivity.mDomain);
			
			// Sub Domain name preference
			mActivity.mSubdomain = (EditTextPreference) findPreference("subdomain");
			mActivity.mSubdomain.setTitle(getString(R.string.subdomain_preference));
    		mActivity.mSubdomain.setDialogTitle(getString(R.string.subdomain_preference));
		 }
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
		try
		{
        	Config config = SharedSettings.Instance().GetConfig();
    		
			// This key is handled before the mode check and in both modes, and no later branch
			// matches it. Whichever way it is toggled, the profile is marked to match, the service
			// is notified, and the activity saves its profiles.
			if ( key.equals("accountenabled") )
			{
				String summary = "";
				if (sharedPreferences.getBoolean("accountenabled", false))
				{
					summary = "Enabled";
					mActivity.mAccountEnabled.setSummary(summary);
					tmpProfile.AccountEnabled = true;
					
					// With the tunnel enabled, a retry event goes out at once and the tunnel
					// registration start follows 2000 ms later. Without the tunnel, a single
					// registration init event is sent.
					if ( tmpProfile.EnableTunnel) // Login to the Tunnel
	                {
						Events.TunnelRegRetryEvent logonEvent = new Events.TunnelRegRetryEvent(tmpProfile.ProfileId);
						mActivity.Service().SendTunnelEvent(logonEvent);
						
						// Start the tunnel registration after a short delay
						mHandler.postDelayed(new Runnable()
						{
							@Override
							public void run() 
							{
								// The runnable reads tmpProfile when it runs, not when it was
								// posted, so it uses whatever profile the field holds after the
								// delay.
								Events.StartTunnelRegEvent logonEvent = new Events.StartTunnelRegEvent(tmpProfile.ProfileId);
								mActivity.Service().SendTunnelEvent(logonEvent);
							}}, 2000);
	                }
					else
					{
						Events.RegInitEvent logonEvent = new Events.RegInitEvent(tmpProfile.ProfileId);
						mActivity.Service().SendRegistrationEvent(logonEvent);
					}
				}
				else
				{
					summary = "Disabled";
					mActivity.mAccountEnabled.setSummary(summary);
					tmpProfile.AccountEnabled = false;
					
					if ( tmpProfile.EnableTunnel ) // Logoff the Tunnel
	                {
						// For a tunnel account, the push profile is deleted before the tunnel
						// reset event is sent. A non-tunnel account instead gets a background
						// unregister event.
						mActivity.Service().Control().DeletePushProfile(tmpProfile.ProfileId);
						
						Events.TunnelRegReset logonEvent = new Events.TunnelRegReset(tmpProfile.ProfileId);
						mActivity.Service().SendTunnelEvent(logonEvent);
	                }
					else
					{
						Events.BackgroundUnregisterEvent unRegEvent = new Events.BackgroundUnregisterEvent(tmpProfile.ProfileId);
						mActivity.Service().SendRegistrationEvent(unRegEvent);
					} 
				}
				
				// Save the preferences
				mActivity.saveProfiles();
			}
			
			// Manual mode reflects each edited value on its widget. Text keys copy the stored
			// string, switch keys show the literal Enabled or Disabled text, and the video switch
			// also toggles its dependent options.
			if ( !config.sessioncloud)
			{
				if ( key.equals("username"))
				{
					mActivity.mUsername.setSummary(sharedPreferences.getString("username", ""));
				}
				else if (key.equals("password")) {
					// The password widget is looked up again rather than reused, then masked with
					// one asterisk per character, the same way as during setup.
					mActivity.mPassword = (EditTextPreference) findPreference("password");
					if (mActivity.mPassword.getText() != null) {
					            String ast = "";
					            for (int i=0; i<mActivity.mPassword.getText().length(); i++)
					                    ast += "*";
					            mActivity.mPassword.setSummary(ast);
						}
				}
				else if ( key.equals("displayname"))
				{
					mActivity.mDisplayname.setSummary(sharedPreferences.getString("displayname", ""));
					
				}
				else if ( key.equals("accountname"))
				{
					mActivity.mAccountName.setSummary(sharedPreferences.getString("accountname", ""));
				}
				else if ( key.equals("domain"))
				{
					mActivity.mDomain.setSummary(sharedPreferences.getString("domain", ""));
				}
				else if ( key.equals("proxy"))
				{
					mActivity.mProxy.setSummary(sharedPreferences.getString("proxy", ""));
				}
				else if ( key.equals("enable_tunnel"))
	           	{
            		// Switch branches like this one read the stored boolean with a false default,
            		// so a removed key shows Disabled.
            		if (sharedPreferences.getBoolean("enable_tunnel", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mEnableTunnel.setSummary(summary);
                	} 
            		else 
            		{
            			String summary = "Disabled";
                		mActivity.mEnableTunnel.setSummary(summary);
                	}
	           	}
				else if ( key.equals("tunnelip"))
				{
					mActivity.mTunnelIP.setSummary(sharedPreferences.getString("tunnelip", ""));
				}
				else if ( key.equals("authusername"))
				{
					mActivity.mAuth.setSummary(sharedPreferences.getString("authusername", ""));
				}
				else if ( key.equals("voicemail"))
				{
					String voicemail = sharedPreferences.getString("voicemail", "");
					mActivity.mVoicemail.setSummary(voicemail);
				}
				else if ( key.equals("balancecheck"))
				{
					mActivity.mBalanceCheck.setSummary(sharedPreferences.getString("balancecheck", ""));
				}
				else if ( key.equals("dtmfmode"))
	            {
					mActivity.mDtmf.setSummary(sharedPreferences.getString("dtmfmode", ""));
	            }
				else if ( key.equals("incomingcallerid"))
	            {
					mActivity.mIncomingCallerId.setSummary(sharedPreferences.getString("incomingcallerid", ""));
	            }
				else if ( key.equals("transport"))
	            {
					mActivity.mTransport.setSummary(sharedPreferences.getString("transport", ""));
	            }
				else if ( key.equals("incoming"))
	           	{
            		if (sharedPreferences.getBoolean("incoming", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mIncoming.setSummary(summary);
                	} 
            		else 
            		{
            			String summary = "Disabled";
                		mActivity.mIncoming.setSummary(summary);
                	}
	           	}
				else if ( key.equals("sipregister"))
				{
					mActivity.mRegexpiry.setSummary(sharedPreferences.getString("sipregister", ""));
				}
				else if ( key.equals("interval"))
				{
					mActivity.mUdpinterval.setSummary(sharedPreferences.getString("interval", ""));
				}
				else if ( key.equals("udp"))
	           	{
            		if (sharedPreferences.getBoolean("udp", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mUdpenabled.setSummary(summary);
                	} 
            		else 
            		{
            			String summary = "Disabled";
                		mActivity.mUdpenabled.setSummary(summary);
                	}
	           	}
				else if ( key.equals("subscribe"))
	           	{
            		if (sharedPreferences.getBoolean("subscribe", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mSubscribe.setSummary(summary);
                	} 
            		else 
            		{
            			String summary = "Disabled";
                		mActivity.mSubscribe.setSummary(summary);
                	}
	           	}
				else if ( key.equals("proxyrequire"))
	           	{
            		if (sharedPreferences.getBoolean("proxyrequire", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mProxyRequire.setSummary(summary);
                	} 
            		else 
            		{
            			String summary = "Disabled";
                		mActivity.mProxyRequire.setSummary(summary);
                	}
	           	}
				else if ( key.equals("globalip"))
	           	{
            		// The globalip and globalip3G keys are handled here, but their widgets are not
            		// captured during this fragment's setup. They rely on the activity fields
            		// being set by other code.
            		if (sharedPreferences.getBoolean("globalip", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mGlobalip.setSummary(summary);
                	} 
            		else 
            		{
            			String summary = "Disabled";
                		mActivity.mGlobalip.setSummary(summary);
                	}
	           	}
				else if ( key.equals("globalip3G"))
	           	{
            		if (sharedPreferences.getBoolean("globalip3G", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mGlobalip3G.setSummary(summary);
                	} 
            		else 
            		{
            			String summary = "Disabled";
                		mActivity.mGlobalip3G.setSummary(summary);
                	}
	           	}
				else if ( key.equals("stun"))
	           	{
            		if (sharedPreferences.getBoolean("stun", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mStun.setSummary(summary);
                	} 
            		else 
            		{
            			String summary = "Disabled";
                		mActivity.mStun.setSummary(summary);
                	}
	           	}
				else if ( key.equals("stun3G"))
	           	{
            		if (sharedPreferences.getBoolean("stun3G", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mStun3G.setSummary(summary);
                	} 
            		else 
            		{
            			String summary = "Disabled";
                		mActivity.mStun3G.setSummary(summary);
                	}
	           	}
				else if ( key.equals("stunserver"))
				{
					mActivity.mStunserver.setSummary(sharedPreferences.getString("stunserver", ""));
				}
				else if ( key.equals("outbound_proxy_enabled"))
	           	{
            		if (sharedPreferences.getBoolean("outbound_proxy_enabled", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mOutboundenabled.setSummary(summary);
                	} 
            		else 
            		{
            			String summary = "Disabled";
            			mActivity.mOutboundenabled.setSummary(summary);
                	}
	           	}
				else if ( key.equals("outbound_domain"))
				{
					mActivity.mOutboundDomain.setSummary(sharedPreferences.getString("outbound_domain", ""));
				}
				else if ( key.equals("outbound_transport"))
	            {
					mActivity.mOutboundTransport.setSummary(sharedPreferences.getString("outbound_transport", ""));
					
	            }
				else if ( key.equals("encrypt_audio"))
	            {
	            	// The summary shows the selected item's label, matching how setup displays it,
	            	// rather than the raw stored value.
	            	mActivity.mEncryptAudio.setSummary(mActivity.mEncryptAudio.getEntry());
	            }
				else if ( key.equals("enable_sip_sms"))
	           	{
            		if (sharedPreferences.getBoolean("enable_sip_sms", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mEnableSipSMS.setSummary(summary);
                	} 
            		else 
            		{
            			String summary = "Disabled";
                		mActivity.mEnableSipSMS.setSummary(summary);
                	}
	           	}
				else if ( key.equals("enable_sip_video"))
	           	{
            		// Enabling video makes the offer, auto-send and auto-speaker switches
            		// editable, and disabling it greys them out. setEnabled leaves their stored
            		// values unchanged.
            		if (sharedPreferences.getBoolean("enable_sip_video", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mEnableSipVideo.setSummary(summary);
                		
                		mActivity.mOfferSipVideo.setEnabled(true);
                		mActivity.mAutoSendVideo.setEnabled(true);
                		mActivity.mAutoSpeakerOn.setEnabled(true);
                	} 
            		else 
            		{
            			String summary = "Disabled";
                		mActivity.mEnableSipVideo.setSummary(summary);
                		
                		mActivity.mOfferSipVideo.setEnabled(false);
                		mActivity.mAutoSendVideo.setEnabled(false);
                		mActivity.mAutoSpeakerOn.setEnabled(false);
                	}
	           	}
				else if ( key.equals("offer_sip_video"))
	           	{
            		if (sharedPreferences.getBoolean("offer_sip_video", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mOfferSipVideo.setSummary(summary);
                	} 
            		else 
            		{
            			String summary = "Disabled";
                		mActivity.mOfferSipVideo.setSummary(summary);
                	}
	           	}
				else if ( key.equals("auto_send_video"))
	           	{
            		if (sharedPreferences.getBoolean("auto_send_video", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mAutoSendVideo.setSummary(summary);
                	} 
            		else 
            		{
            			String summary = "Disabled";
                		mActivity.mAutoSendVideo.setSummary(summary);
                	}
	           	}
				else if ( key.equals("auto_speaker_on"))
	           	{
            		if (sharedPreferences.getBoolean("auto_speaker_on", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mAutoSpeakerOn.setSummary(summary);
                	} 
            		else 
            		{
            			String summary = "Disabled";
                		mActivity.mAutoSpeakerOn.setSummary(summary);
                	}
	           	}
				else if ( key.equals("privateip"))
	           	{
            		if (sharedPreferences.getBoolean("privateip", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mPrivateIP.setSummary(summary);
                	} 
            		else 
            		{
            			String summary = "Disabled";
                		mActivity.mPrivateIP.setSummary(summary);
                	}
	           	}
				else if ( key.equals("pushsingle"))
	           	{
            		if (sharedPreferences.getBoolean("pushsingle", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mPushSingleRegister.setSummary(summary);
                	} 
            		else 
            		{
            			String summary = "Disabled";
                		mActivity.mPushSingleRegister.setSummary(summary);
                	}
	           	}
				else if ( key.equals("blockregister"))
				{
					if (sharedPreferences.getBoolean("blockregister", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mBlockregister.setSummary(summary);
                	} 
            		else 
            		{
            			String summary = "Disabled";
                		mActivity.mBlockregister.setSummary(summary);
                	}
				}
				else if ( key.equals("remoteusername"))
	           	{
            		if (sharedPreferences.getBoolean("remoteusername", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mIgnoreDisplayName.setSummary(summary);
                	} 
            		else 
            		{
            			String summary = "Disabled";
                		mActivity.mIgnoreDisplayName.setSummary(summary);
                	}
	           	}
			}
			else
			{
				// In session-cloud mode only the account fields, subdomain, SMS, tunnel and video
				// keys update summaries. Keys such as proxy, transport or stun change silently
				// here.
				if ( key.equals("username"))
				{
					mActivity.mUsername.setSummary(sharedPreferences.getString("username", ""));
				}
				else if (key.equals("password")) {
					// The same masking as in manual mode: for example, a stored value "abc" shows
					// "***".
					mActivity.mPassword = (EditTextPreference) findPreference("password");
					if (mActivity.mPassword.getText() != null) {
					            String ast = "";
					            for (int i=0; i<mActivity.mPassword.getText().length(); i++)
					                    ast += "*";
					            mActivity.mPassword.setSummary(ast);
						}
				}
				else if ( key.equals("displayname"))
				{
					mActivity.mDisplayname.setSummary(sharedPreferences.getString("displayname", ""));
					
				}
				else if ( key.equals("domain"))
				{
					mActivity.mDomain.setSummary(sharedPreferences.getString("domain", ""));
				}
				else if ( key.equals("authusername"))
				{
					mActivity.mAuth.setSummary(sharedPreferences.getString("authusername", ""));
				}
				else if ( key.equals("subdomain"))
				{
					// The subdomain is only handled in this mode, since manual-mode setup removes
					// that widget from the screen.
					mActivity.mSubdomain.setSummary(sharedPreferences.getString("subdomain", ""));
				}
				else if ( key.equals("enable_sip_sms"))
	           	{
            		if (sharedPreferences.getBoolean("enable_sip_sms", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mEnableSipSMS.setSummary(summary);
                	} 
            		else 
            		{
            			String summary = "Disabled";
                		mActivity.mEnableSipSMS.setSummary(summary);
                	}
	           	}
				else if ( key.equals("enable_tunnel"))
	           	{
            		if (sharedPreferences.getBoolean("enable_tunnel", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mEnableTunnel.setSummary(summary);
                	} 
            		else 
            		{
            			String summary = "Disabled";
                		mActivity.mEnableTunnel.setSummary(summary);
                	}
	           	}
				else if ( key.equals("enable_sip_video"))
	           	{
            		if (sharedPreferences.getBoolean("enable_sip_video", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mEnableSipVideo.setSummary(summary);
                		
                		mActivity.mOfferSipVideo.setEnabled(true);
                		mActivity.mAutoSendVideo.setEnabled(true);
                		mActivity.mAutoSpeakerOn.setEnabled(true);
                	} 
            		else 
            		{
            			String summary = "Disabled";
                		mActivity.mEnableSipVideo.setSummary(summary);
                		
                		mActivity.mOfferSipVideo.setEnabled(false);
                		mActivity.mAutoSendVideo.setEnabled(false);
                		mActivity.mAutoSpeakerOn.setEnabled(false);
                	}
	           	}
				else if ( key.equals("offer_sip_video"))
	           	{
            		if (sharedPreferences.getBoolean("offer_sip_video", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mOfferSipVideo.setSummary(summary);
                	} 
            		else 
            		{
            			String summary = "Disabled";
                		mActivity.mOfferSipVideo.setSummary(summary);
                	}
	           	}
				else if ( key.equals("auto_send_video"))
	           	{
            		if (sharedPreferences.getBoolean("auto_send_video", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mAutoSendVideo.setSummary(summary);
                	} 
            		else 
            		{
            			String summary = "Disabled";
                		mActivity.mAutoSendVideo.setSummary(summary);
                	}
	           	}
				else if ( key.equals("auto_speaker_on"))
	           	{
            		if (sharedPreferences.getBoolean("auto_speaker_on", false)) 
            		{
            			String summary = "Enabled";
                		mActivity.mAutoSpeakerOn.setSummary(summary);
                	} 
            		else 
            		{
            			String summary = "Disabled";
                		mActivity.mAutoSpeakerOn.setSummary(summary);
                	}
	           	}
				
			}
		}
		catch(Exception ex)
		{
			// Any exception in a branch above lands here and ends handling for that key. A summary
			// update that failed stays unchanged until the key changes again.
			Log.v("","");
		}
		
	}	

}
