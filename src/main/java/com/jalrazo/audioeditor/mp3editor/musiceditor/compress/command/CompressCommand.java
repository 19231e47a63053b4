package com.jalrazo.audioeditor.mp3editor.musiceditor.compress.command;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.command.BaseCommand;

/**
 * Re-encodes inputPath to outputPath with the chosen channel count, bitrate (bits per second) and
 * sample rate (Hz).
 */
public class CompressCommand extends BaseCommand {

    private String channels;
    private String bitrate;
    private String sampleRate;
    private String inputPath;
    private String outputPath;

    public CompressCommand(int channels, int bitrate, int sampleRate, String inputPath, String outputPath) {
        this.channels = String.valueOf(channels);
        this.bitrate = String.valueOf(bitrate);
        this.sampleRate = String.valueOf(sampleRate);
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    @Override
    public void execute() {
        // -ac sets the channels, -b:a the bitrate and -ar the sample rate. The encoder comes from
        // outputPath's extension, which is the source's own.
        execute(new String[]{
                "ffmpeg",
                "-i",
                inputPath,
                "-ac",
                channels,
                "-b:a",
                bitrate,
                "-ar",
                sampleRate,
                "-vn",
                "-map_metadata",
                "-1",
                outputPath
        });
    }
}
