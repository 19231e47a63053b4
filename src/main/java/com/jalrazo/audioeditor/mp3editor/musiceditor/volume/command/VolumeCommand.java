package com.jalrazo.audioeditor.mp3editor.musiceditor.volume.command;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.command.BaseCommand;

/**
 * Writes a copy of inputPath with its volume raised or lowered by db decibels.
 */
public class VolumeCommand extends BaseCommand {

    private int db;
    private String inputPath;
    private String outputPath;

    public VolumeCommand(int db, String inputPath, String outputPath) {
        this.db = db;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    @Override
    public void execute() {
        // For example -5 gives "volume=-5dB".
        execute(new String[]{
                "ffmpeg",
                "-i",
                inputPath,
                "-af",
                "volume=" + db + "dB",
                "-vn",
                "-map_metadata",
                "-1",
                outputPath
        });
    }
}
