/*
 * Builds an ffmpeg argument list that writes the input audio backwards to the output path, and
 * runs it through BaseCommand's array-based execute.
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.reverse.command;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.command.BaseCommand;

public class ReverseCommand extends BaseCommand {

    private String inputPath;

    private String outputPath;

    public ReverseCommand(String inputPath, String outputPath) {
        super();

        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    @Override
    public void execute() {
        // "-af areverse" reverses the audio, "-vn" drops any video stream and "-map_metadata -1"
        // writes no metadata from the source.
        execute(new String[] {
                "ffmpeg",
                "-i",
                inputPath,
                "-af",
                "areverse",
                "-vn",
                "-map_metadata",
                "-1",
                outputPath
        });
    }
}
