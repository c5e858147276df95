/*
 * Base for avatar factories that stores a Context and profile details set by subclass
 * constructors. Only the context is readable, through getContext, and it stays null until
 * setContext runs.
 */
package app.avatar;

import android.content.Context;

import com.norroria.api.contacts.ProfileDetails;

public abstract class ProfileHolder {

    private Context context;
    private ProfileDetails profileDetails;

    public final Context getContext() {
        return context;
    }

    protected final void setContext(Context context) {
        this.context = context;
    }
    protected final void setProfileDetails(ProfileDetails profileDetails) {
        this.profileDetails = profileDetails;
    }
}
