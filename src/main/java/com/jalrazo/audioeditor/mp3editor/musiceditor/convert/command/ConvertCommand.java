/*
 * Wraps a single ffmpeg invocation that re-encodes inputPath into outputPath, run through
 * BaseCommand's execute(String[]).
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.convert.command;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.command.BaseCommand;

public class ConvertCommand extends BaseCommand {

    private String inputPath;
    private String outputPath;

    public ConvertCommand(String inputPath, String outputPath) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    @Override
    public void execute() {
        // -vn drops video streams such as cover art, -map_metadata -1 discards input metadata, and
        // ffmpeg picks the output format from outputPath's extension.
        String[] command = new String[] {"ffmpeg", "-i", inputPath, "-vn", "-map_metadata", "-1", outputPath};

        execute(command);
    }

}
