package co.jalrizo.corelib;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

/**
 * The account screen's dial rules item: a click goes to the account screen's fragment, which
 * opens the dial rules of the profile being edited.
 */
public class DialRulePreference extends Preference
{
    private SipPrefsFragment mListener;

    public DialRulePreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setExternalListener(SipPrefsFragment listener)
    {
        mListener = listener;
    }

    @Override
    protected void onClick()
    {
        if (mListener != null)
            mListener.onPreferenceClick();
    }
}
