/*
 * Rewrites SDP text, split and rejoined on CRLF line breaks, to reorder or substitute codec
 * payload types and to add bitrate parameters. It also caps the send bitrate of a live
 * PeerConnection's video sender. preferCodec finds the m= line with findMediaLineIndex, collects
 * matching rtpmap payload numbers, and moves them to the front through rewriteMediaLine and
 * joinWithSeparator. Each string method returns its input unchanged when the lines it needs are
 * absent. The static methods keep no state; only setVideoMaxBitrate needs an instance.
 */
package com.norroria.flycall.call.utils;

import com.norroria.flycall.webrtc.Logger;
import com.norroria.flycall.webrtc.PeerConnectionParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.PeerConnection;
import org.webrtc.RtpParameters;
import org.webrtc.RtpSender;

public class SdpHelper {
    private static final String TAG = "SdpHelper";

    /**
     * Returns the index of the first m=audio or m=video line, or -1. The trailing space in the
     * prefix means only the whole media name matches.
     */
    private static int findMediaLineIndex(boolean isAudio, String[] sdpLines) {
        String mediaDescription = isAudio ? "m=audio " : "m=video ";
        for (int i = 0; i < sdpLines.length; ++i) {
            if (sdpLines[i].startsWith(mediaDescription)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Elements are cast to CharSequence, so the Iterable must hold strings. An empty one gives an
     * empty string even when a trailing separator is requested. With the trailing flag, [a, b]
     * joined by CRLF becomes a CRLF b CRLF.
     */
    private static String joinWithSeparator(Iterable<?> s, String separator, boolean isSeparatedByLastString) {
        String value = "";
        Iterator<?> iter = s.iterator();
        if (!iter.hasNext()) {
            return value;
        }
        StringBuilder buffer = new StringBuilder((CharSequence) iter.next());
        while (iter.hasNext()) {
            buffer.append(separator);
            buffer.append((CharSequence) iter.next());
        }
        if (isSeparatedByLastString) {
            buffer.append(separator);
        }
        return buffer.toString();
    }

    /**
     * Keeps the first three fields (media, port, protocol), then the preferred payload types in
     * the order found, then the rest with those removed. For example, "m=video 9 UDP/TLS/RTP/SAVPF
     * 96 97 98" with [98] becomes "m=video 9 UDP/TLS/RTP/SAVPF 98 96 97". Returns null when the
     * line has no payload field.
     */
    private static String rewriteMediaLine(List<String> sdpPayloadTypes, String mediaLine) {
        List<String> origLineParts = Arrays.asList(mediaLine.split(" "));
        if (origLineParts.size() <= 3) {
            Logger.e(TAG, "Wrong SDP media description format: " + mediaLine);
            return null;
        }
        List<String> header = origLineParts.subList(0, 3);
        ArrayList<String> newLineParts = new ArrayList<String>(origLineParts.subList(3, origLineParts.size()));
        newLineParts.removeAll(sdpPayloadTypes);
        ArrayList<String> newSDPlineParts = new ArrayList<String>();
        newSDPlineParts.addAll(header);
        newSDPlineParts.addAll(sdpPayloadTypes);
        newSDPlineParts.addAll(newLineParts);
        return joinWithSeparator(newSDPlineParts, " ", false);
    }

    /**
     * Returns the first sender whose track is non-null and of kind "video", or null when there is
     * none.
     */
    public static RtpSender findVideoSender(PeerConnection pc) {
        for (RtpSender sender : pc.getSenders()) {
            if (sender.track() != null) {
                String trackType = sender.track().kind();
                if (trackType.equals("video")) {
                    Logger.v(TAG, "Found video sender.");
                    return sender;
                }
            }
        }
        return null;
    }


    /**
     * The three H264 profile names all map to the plain SDP name H264; any unlisted name falls
     * back to VP8.
     */
    public static String getSdpVideoCodecName(PeerConnectionParameters parameters) {
        switch (parameters.getVideoCodec()) {
            case "H264 Baseline":
            case "H264":
            case "H264 High":
                return "H264";
            case "VP9":
                return "VP9";
            case "VP8":
                return "VP8";

        }
        return "VP8";
    }


    public static String preferCodec(String sdp, String codec, boolean isAudio) {
        String[] lines = sdp.split("\r\n");
        int mLineIndex = findMediaLineIndex(isAudio, lines);
        if (mLineIndex == -1) {
            Logger.w(TAG, "No mediaDescription line, so can't prefer " + codec);
            return sdp;
        }
        List<String> codecPayloadTypes = new ArrayList<String>();
        // codec is used as regex text, so characters like '.' act as regex syntax. At least one
        // /number must follow, so "a=rtpmap:111 opus/48000/2" matches codec opus and yields 111.
        Pattern codecPattern = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$");
        for (String line : lines) {
            Matcher codecMatcher = codecPattern.matcher(line);
            if (codecMatcher.matches()) {
                codecPayloadTypes.add(codecMatcher.group(1));
            }
        }
        if (codecPayloadTypes.isEmpty()) {
            Logger.w(TAG, "No payload types with name " + codec);
            return sdp;
        }
        String newMLine = rewriteMediaLine(codecPayloadTypes, lines[mLineIndex]);
        if (newMLine == null) {
            return sdp;
        }
        Logger.v(TAG, "Change media description from: " + lines[mLineIndex] + " to " + newMLine);
        lines[mLineIndex] = newMLine;
        // The trailing-separator flag makes the returned SDP always end with CRLF.
        return joinWithSeparator(Arrays.asList(lines), "\r\n", true);
    }


    /**
     * Moves only the first payload type whose line contains H264/90000 to the front of the first
     * m=video line's payload list. Unlike preferCodec, the result is joined without a trailing
     * CRLF.
     */
    public static String preferH264(String sdpDescription) {
        ArrayList<String> sdpLines = new ArrayList<>(Arrays.asList(sdpDescription.split("\r\n")));
        int mLineIndex = -1;
        for (int i = 0; i < sdpLines.size(); i++) {
            if (sdpLines.get(i).startsWith("m=video")) {
                mLineIndex = i;
                break;
            }
        }
        if (mLineIndex == -1) {
            return sdpDescription;
        }
        String h264PayloadType = null;
        for (int i = 0; i < sdpLines.size(); i++) {
            if (sdpLines.get(i).contains("H264/90000")) {
                // For "a=rtpmap:102 H264/90000", the first space-separated field is "a=rtpmap:102"
                // and the part after the colon is "102".
                h264PayloadType = sdpLines.get(i).split(" ")[0].split(":")[1];
                break;
            }
        }
        if (h264PayloadType == null) {
            return sdpDescription;
        }

        ArrayList<String> mLineElements = new ArrayList<>(Arrays.asList(sdpLines.get(mLineIndex).split(" ")));
        // remove(Object) drops the first matching element, then inserting at index 3 places it
        // right after the protocol field.
        mLineElements.remove(h264PayloadType);
        mLineElements.add(3, h264PayloadType);

        sdpLines.set(mLineIndex, String.join(" ", mLineElements));
        return String.join("\r\n", sdpLines);
    }

    /**
     * Substitutes the H264 payload number for the literal payload "96" in the first m=video line;
     * rtpmap lines for 96 are left in place.
     */
    public static String replaceVP8WithH264(String sdp) {
        ArrayList<String> sdpLines = new ArrayList<>(Arrays.asList(sdp.split("\r\n")));

        String h264PayloadType = null;
        for (String line : sdpLines) {
            if (line.contains("H264/90000")) {
                h264PayloadType = line.split(" ")[0].split(":")[1];
                break;
            }
        }

        if (h264PayloadType == null) {
            // Without an H264 rtpmap line, one for 102 is appended as the last line. If no m=video
            // line exists, the original sdp is returned and this appended line is discarded.
            sdpLines.add("a=rtpmap:102 H264/90000");
            h264PayloadType = "102";
        }

        int videoMLineIndex = -1;
        for (int i = 0; i < sdpLines.size(); i++) {
            if (sdpLines.get(i).startsWith("m=video")) {
                videoMLineIndex = i;
                break;
            }
        }

        if (videoMLineIndex == -1) {
            return sdp;
        }

        ArrayList<String> mLineElements = new ArrayList<>(Arrays.asList(sdpLines.get(videoMLineIndex).split(" ")));

        // Starts at index 3 to skip media, port and protocol. Only the first "96" is replaced, and
        // nothing changes if it is absent.
        for (int i = 3; i < mLineElements.size(); i++) {
            if (mLineElements.get(i).equals("96")) {
                mLineElements.set(i, h264PayloadType);
                break;
            }
        }

        sdpLines.set(videoMLineIndex, String.join(" ", mLineElements));
        return String.join("\r\n", sdpLines);
    }

    /**
     * Finds the first rtpmap payload number for codec, then appends a bitrate parameter to that
     * payload's first fmtp line. If no such fmtp line exists, a new one is inserted right after
     * the rtpmap line. Video gets x-google-start-bitrate in kbps; audio gets maxaveragebitrate in
     * bits per second, so 32 kbps becomes 32000.
     */
    public static String setStartBitrate(String codec, boolean isVideoCodec, String sdp, int bitrateKbps) {
        String[] lines = sdp.split("\r\n");
        int rtpmapLineIndex = -1;
        boolean sdpFormatUpdated = false;
        String codecRtpMap = null;
        String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        Pattern codecPattern = Pattern.compile(regex);
        for (int i = 0; i < lines.length; ++i) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
                rtpmapLineIndex = i;
                break;
            }
        }
        if (codecRtpMap == null) {
            Logger.w(TAG, "No rtpmap for " + codec + " codec");
            return sdp;
        }
        Logger.v(TAG, "Found " + codec + " rtpmap " + codecRtpMap + " at " + lines[rtpmapLineIndex]);
        // Only fmtp lines whose first parameter is a name=number pair match, such as "a=fmtp:111
        // minptime=10;useinbandfec=1".
        regex = "^a=fmtp:" + codecRtpMap + " \\w+=\\d+.*[\r]?$";
        codecPattern = Pattern.compile(regex);
        for (int i = 0; i < lines.length; ++i) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                Logger.v(TAG, "Found " + codec + " " + lines[i]);
                if (isVideoCodec) {
                    lines[i] += "; x-google-start-bitrate=" + bitrateKbps;
                } else {
                    lines[i] += "; maxaveragebitrate=" + bitrateKbps * 1000;
                }
                Logger.v(TAG, "Update remote SDP line: " + lines[i]);
                sdpFormatUpdated = true;
                break;
            }
        }
        StringBuilder newSdpDescription = new StringBuilder();
        for (int i = 0; i < lines.length; ++i) {
            newSdpDescription.append(lines[i]).append("\r\n");
            // sdpFormatUpdated stays false only when no fmtp line matched, so the new line is
            // inserted once, directly after the rtpmap line. The rebuilt text always ends with
            // CRLF.
            if (!sdpFormatUpdated && i == rtpmapLineIndex) {
                String bitrateSet;
                if (isVideoCodec) {
                    bitrateSet = "a=fmtp:" + codecRtpMap + " " + "x-google-start-bitrate" + "=" + bitrateKbps;
                } else {
                    bitrateSet = "a=fmtp:" + codecRtpMap + " " + "maxaveragebitrate" + "=" + bitrateKbps * 1000;
                }
                Logger.v(TAG, "Add remote SDP line: " + bitrateSet);
                newSdpDescription.append(bitrateSet).append("\r\n");
            }
        }
        return newSdpDescription.toString();
    }


    /**
     * Applies the cap to every encoding of the first video sender through RtpSender.setParameters;
     * a null maxBitrateKbps removes the cap. Returns early when there is no video sender or its
     * parameters have no encodings yet.
     */
    public void setVideoMaxBitrate(Integer maxBitrateKbps, PeerConnection peerConnection) {
        RtpSender localVideoSender = findVideoSender(peerConnection);
        if (localVideoSender == null) {
            Logger.w(TAG, " #avcall  Sender is not ready.");
            return;
        }
        Logger.d(TAG, " #avcall  Requested max video bitrate: " + maxBitrateKbps);
        RtpParameters parameters = localVideoSender.getParameters();
        if (parameters.encodings.isEmpty()) {
            Logger.w(TAG, " #avcall  RtpParameters are not ready.");
            return;
        }
        for (RtpParameters.Encoding encoding : parameters.encodings) {
            // Converts kbps to bps, so 1500 becomes 1,500,000.
            encoding.maxBitrateBps = (maxBitrateKbps == null) ? null : maxBitrateKbps * 1000;
        }
        if (!localVideoSender.setParameters(parameters)) {
            Logger.e(TAG, " #avcall  RtpSender.setParameters failed.");
        }
        Logger.d(TAG, " #avcall  Configured max video bitrate to: " + maxBitrateKbps);
    }
}
