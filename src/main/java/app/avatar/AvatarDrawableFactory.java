/*
 * Builds TextAvatarDrawable avatars from a name, using the Context held in ProfileHolder.
 * createNamedDrawable draws the whole name in AvatarColors.TEXT over the primary background tinted
 * white. createInitialsDrawable reduces the name to one to four uppercase characters, drawn in the
 * default white text over the secondary background. When the name is null or blank, it falls back
 * to empty text on the primary background. Both methods need a context set by a constructor, or
 * checkNotNull throws.
 */
package app.avatar;

import kotlin.jvm.internal.Intrinsics;

import bridge.AvatarColors;
import bridge.NamePatterns;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.norroria.api.contacts.ProfileDetails;

public final class AvatarDrawableFactory extends ProfileHolder {

    public AvatarDrawableFactory(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        setContext(context);
    }

    public AvatarDrawableFactory(Context context, ProfileDetails profileDetails) {
        Intrinsics.checkNotNullParameter(context, "context");
        setContext(context);
        setProfileDetails(profileDetails);
    }

    // Takes the first two letters, or three or four when the start matches the prefix pattern.
    private String extractInitials(String word) {
        // The word needs at least two characters, which createInitialsDrawable guarantees. The
        // pattern is applied with find, so a match anywhere in the first two or four characters
        // counts. Example: a three-character word whose first two characters match yields all
        // three. A two-character word stays at two because of the min.
        CharSequence charSequence;
        String substring = word.substring(0, 2);
        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
        if (Intrinsics.areEqual((Object) matchesNamePrefix(substring), (Object) true)) {
            if (word.length() >= 4) {
                String substring2 = word.substring(0, 4);
                Intrinsics.checkNotNullExpressionValue(substring2, "substring(...)");
                if (Intrinsics.areEqual((Object) matchesNamePrefix(substring2), (Object) true)) {
                    charSequence = word.substring(0, 4);
                } else {
                    charSequence = word.substring(0, 3);
                }
            } else {
                charSequence = word.substring(0, Math.min(3, word.length()));
            }
            substring = (String) charSequence;
            Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
        }
        String upperCase = substring.toUpperCase();
        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
        return upperCase;
    }

    private Boolean matchesNamePrefix(String text) {
        return Boolean.valueOf(NamePatterns.INSTANCE.getPrefixPattern().matcher(text).find());
    }

    public final Drawable createNamedDrawable(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        int textColor = AvatarColors.TEXT;
        TextAvatarDrawable textAvatarDrawable = new TextAvatarDrawable(context, textColor);
        Context backgroundContext = getContext();
        Intrinsics.checkNotNull(backgroundContext);
        // The white resource color is applied through the LIGHTEN color filter in
        // applyPrimaryBackground.
        textAvatarDrawable.applyPrimaryBackground(ContextCompat.getColor(backgroundContext, android.R.color.white));
        textAvatarDrawable.setText(name);
        return textAvatarDrawable;
    }

    public final Drawable createInitialsDrawable(String name) {
        String lastInitial = "";
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        // Mask 2 selects the default text color, white, so initials get the white paint with its
        // shadow layer.
        TextAvatarDrawable textAvatarDrawable = new TextAvatarDrawable(context, 0, 2, null);
        if (name == null || StringsKt.isBlank(name)) {
            textAvatarDrawable.applyPrimaryBackground(AvatarColors.BACKGROUND);
            textAvatarDrawable.setText("");
        } else {
            // Characters up to U+0020 are trimmed from the name and from each word.
            String[] words = (String[]) new Regex("\\s+").split(name.trim(), 0).toArray(new String[0]);
            if (words.length == 1) {
                String word = words[0].trim();
                // A single word that trims to nothing keeps the blank look: the primary background
                // and empty text.
                if (word.length() == 0) {
                    textAvatarDrawable.applyPrimaryBackground(AvatarColors.BACKGROUND);
                    textAvatarDrawable.setText("");
                } else if (word.length() == 1) {
                    String upperCase = word.toUpperCase();
                    Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
                    textAvatarDrawable.setText(upperCase);
                    textAvatarDrawable.applySecondaryBackground(AvatarColors.BACKGROUND);
                } else {
                    // Words of two or more characters go through extractInitials, which gives two
                    // to four letters.
                    textAvatarDrawable.setText(extractInitials(word));
                    textAvatarDrawable.applySecondaryBackground(AvatarColors.BACKGROUND);
                }
            } else {
                String firstInitial;
                // Words after the second are ignored. Example: "ab cd ef" becomes "AC".
                String firstWord = words[0].trim();
                if (firstWord.length() > 0) {
                    // Taking a whole code point keeps a surrogate pair intact instead of splitting
                    // it. Many emoji are surrogate pairs.
                    char[] chars = Character.toChars(firstWord.codePointAt(0));
                    Intrinsics.checkNotNullExpressionValue(chars, "toChars(...)");
                    firstInitial = new String(chars);
                } else {
                    firstInitial = "";
                }
                String secondWord = words[1].trim();
                if (secondWord.length() > 0) {
                    char[] chars = Character.toChars(secondWord.codePointAt(0));
                    Intrinsics.checkNotNullExpressionValue(chars, "toChars(...)");
                    lastInitial = new String(chars);
                }
                String firstUpper = firstInitial.toUpperCase();
                Intrinsics.checkNotNullExpressionValue(firstUpper, "toUpperCase(...)");
                String lastUpper = lastInitial.toUpperCase();
                Intrinsics.checkNotNullExpressionValue(lastUpper, "toUpperCase(...)");
                textAvatarDrawable.setText(firstUpper + lastUpper);
                // Every non-blank name uses the secondary background. The primary one appears only
                // for the empty cases.
                textAvatarDrawable.applySecondaryBackground(AvatarColors.BACKGROUND);
            }
        }
        return textAvatarDrawable;
    }
}
