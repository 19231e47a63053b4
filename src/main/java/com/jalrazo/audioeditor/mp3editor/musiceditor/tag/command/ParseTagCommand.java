/*
 * Builds an ffmpeg argument list that dumps the input file's metadata into a text file in
 * ffmetadata format, and hands it to the inherited execute(String[]).
 */
package com.jalrazo.audioeditor.mp3editor.musiceditor.tag.command;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.command.BaseCommand;

public class ParseTagCommand extends BaseCommand {

    private final String inputPath;
    private final String outputPath;

    public ParseTagCommand(String inputPath, String outputPath) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    @Override
    public void execute() {
        execute(new String[]{"ffmpeg", "-i", inputPath, "-f", "ffmetadata", outputPath});
    }

}
