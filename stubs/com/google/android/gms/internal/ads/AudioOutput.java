// Stand-in for the media player's audio-output owner handed to a ReportSender.
package com.google.android.gms.internal.ads;

public final class AudioOutput {
}
