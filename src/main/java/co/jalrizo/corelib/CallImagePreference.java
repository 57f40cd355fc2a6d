package co.jalrizo.corelib;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

/**
 * The user settings' call image item: a click goes to the UserPrefs activity, which lets the user
 * pick the image.
 */
public class CallImagePreference extends Preference
{
    private UserPrefs mListener;

    public CallImagePreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setExternalListener(UserPrefs listener)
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
