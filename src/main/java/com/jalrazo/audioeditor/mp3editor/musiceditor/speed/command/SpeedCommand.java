package com.jalrazo.audioeditor.mp3editor.musiceditor.speed.command;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.command.BaseCommand;

/**
 * Writes a copy of inputPath played at the given speed, keeping the pitch.
 */
public class SpeedCommand extends BaseCommand {

    private String speed;
    private String inputPath;
    private String outputPath;

    public SpeedCommand(float speed, String inputPath, String outputPath) {
        this.speed = String.valueOf(speed);
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    @Override
    public void execute() {
        // atempo takes 0.5 to 2.0 in one pass, which covers the screen's whole range.
        execute(new String[]{
                "ffmpeg",
                "-i",
                inputPath,
                "-af",
                "atempo=" + speed,
                "-vn",
                "-map_metadata",
                "-1",
                outputPath
        });
    }
}
