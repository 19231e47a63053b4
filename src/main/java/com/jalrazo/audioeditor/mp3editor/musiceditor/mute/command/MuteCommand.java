package com.jalrazo.audioeditor.mp3editor.musiceditor.mute.command;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.command.BaseCommand;

/**
 * Writes a copy of inputPath whose audio is silent from startTime to endTime (seconds).
 */
public class MuteCommand extends BaseCommand {

    private String startTime;
    private String endTime;
    private String inputPath;
    private String outputPath;

    public MuteCommand(float startTime, float endTime, String inputPath, String outputPath) {
        this.startTime = String.valueOf(startTime);
        this.endTime = String.valueOf(endTime);
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    @Override
    public void execute() {
        // The volume filter is on only between the two times and sets the volume to 0 there. The
        // quotes keep the comma inside between() from splitting the filter chain.
        execute(new String[]{
                "ffmpeg",
                "-i",
                inputPath,
                "-af",
                "volume=enable='between(t," + startTime + "," + endTime + ")':volume=0",
                "-vn",
                "-map_metadata",
                "-1",
                outputPath
        });
    }
}
