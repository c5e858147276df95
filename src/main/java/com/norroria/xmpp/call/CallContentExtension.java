/*
 * Models the one-to-one call signalling element as six immutable string fields and writes it back
 * as a self-closing XML element. The fields are fixed at construction, and toXML writes them as
 * attributes in a set order with no child content. CallProvider builds the same type from incoming
 * XML, so the two must agree on attribute names and order.
 */
package com.norroria.xmpp.call;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.XmlStringBuilder;

/** <call xmlns='urn:xmpp:call' socket_id call_id call_status call_type caller_device call_attended_status/>. */
public class CallContentExtension implements ExtensionElement {
    private final String socketId;
    private final String callId;
    private final String callStatus;
    private final String callType;
    private final String callerDevice;
    private final String callAttendedStatus;

    public CallContentExtension(String socketId, String callId, String callStatus, String callType,
                                String callerDevice, String callAttendedStatus) {
        this.socketId = socketId;
        this.callId = callId;
        this.callStatus = callStatus;
        this.callType = callType;
        this.callerDevice = callerDevice;
        this.callAttendedStatus = callAttendedStatus;
    }

    public String getSocketId() {
        return socketId;
    }

    public String getCallId() {
        return callId;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public String getCallType() {
        return callType;
    }

    public String getCallerDevice() {
        return callerDevice;
    }

    @Override
    public String getElementName() {
        return "call";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:call";
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        // optAttribute skips a null value, so a field left null produces no attribute at all
        // rather than an empty one; for example, with only callId c1 and callStatus x set, the
        // output is <call xmlns='urn:xmpp:call' call_id='c1' call_status='x'/>.
        xml.optAttribute("socket_id", socketId);
        xml.optAttribute("call_id", callId);
        xml.optAttribute("call_status", callStatus);
        xml.optAttribute("call_type", callType);
        xml.optAttribute("caller_device", callerDevice);
        xml.optAttribute("call_attended_status", callAttendedStatus);
        xml.closeEmptyElement();
        return xml;
    }
}
