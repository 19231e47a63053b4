package com.jalrazo.audioeditor.mp3editor.musiceditor.mix.command;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.command.BaseCommand;

/**
 * Mixes two audios into one file, each at its own volume factor.
 */
public class MixCommand extends BaseCommand {

    private String inputPath1;
    private String inputPath2;
    private String volume1;
    private String volume2;
    private String duration;
    private String outputPath;

    /**
     * duration is "longest" or "shortest": the mix lasts as long as the longer or the shorter
     * input.
     */
    public MixCommand(String inputPath1, String inputPath2, float volume1, float volume2, String duration, String outputPath) {
        this.inputPath1 = inputPath1;
        this.inputPath2 = inputPath2;
        this.volume1 = String.valueOf(volume1);
        this.volume2 = String.valueOf(volume2);
        this.duration = duration;
        this.outputPath = outputPath;
    }

    @Override
    public void execute() {
        // amix halves each input so the sum cannot clip; the volume filters before it scale each
        // input by its own factor.
        String filter = "[0:a]volume=" + volume1 + "[a0];"
                + "[1:a]volume=" + volume2 + "[a1];"
                + "[a0][a1]amix=inputs=2:duration=" + duration + "[a]";
        execute(new String[]{
                "ffmpeg",
                "-i",
                inputPath1,
                "-i",
                inputPath2,
                "-filter_complex",
                filter,
                "-map",
                "[a]",
                "-map_metadata",
                "-1",
                outputPath
        });
    }
}
