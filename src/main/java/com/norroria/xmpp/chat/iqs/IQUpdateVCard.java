/*
 * Builds a vcard-temp set IQ from a profile; the static helper writes each profile field as a
 * child element and is shared with the group info update, so both send the same field layout.
 */
package com.norroria.xmpp.chat.iqs;

import com.norroria.xmpp.chat.models.Profile;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.XmlStringBuilder;

/** Stores this user's profile as its vCard (one child element per field, values as the caller gives them). */
public class IQUpdateVCard extends IQ {
    private final Profile profile;

    public IQUpdateVCard(Profile profile) {
        super("vCard", "vcard-temp");
        this.profile = profile;
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the vCard opening tag so the field elements nest inside it; Smack then appends
        // the closing tag.
        xml.rightAngleBracket();
        appendVcardFields(xml, profile);
        return xml;
    }

    /** Writes the profile fields that XmppUtils.parseVcard reads back, leaving out unset ones. */
    static void appendVcardFields(XmlStringBuilder xml, Profile profile) {
        xml.optElement("nickName", profile.getNickName());
        xml.optElement("name", profile.getName());
        xml.optElement("status", profile.getStatus());
        xml.optElement("email", profile.getEmail());
        xml.optElement("mobileNumber", profile.getMobileNumber());
        xml.optElement("image", profile.getImage());
        xml.optElement("thumbImage", profile.getThumbImage());
        xml.optElement("groupType", profile.getGroupType());
        xml.optElement("groupCategory", profile.getGroupCategory());
        xml.optElement("groupLatitude", profile.getGroupLatitude());
        xml.optElement("groupLongitude", profile.getGroupLongitude());
        xml.optElement("sponsorGroup", profile.getSponsorGroup());
        xml.optElement("statusPrivacyFlag", profile.getStatusPrivacyFlag());
        xml.optElement("lastSeenPrivacyFlag", profile.getLastSeenPrivacyFlag());
        xml.optElement("imagePrivacyFlag", profile.getImagePrivacyFlag());
        xml.optElement("mobileNumberPrivacyFlag", profile.getMobileNUmberPrivacyFlag());
    }
}
