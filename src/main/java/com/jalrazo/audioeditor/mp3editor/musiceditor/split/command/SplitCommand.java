package com.jalrazo.audioeditor.mp3editor.musiceditor.split.command;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.command.BaseCommand;

/**
 * Splits inputPath at splitTime (seconds): the part before goes to outputPath1, the rest to
 * outputPath2.
 */
public class SplitCommand extends BaseCommand {

    private String splitTime;
    private String inputPath;
    private String outputPath1;
    private String outputPath2;

    /**
     * endTime is not used: the second part runs to the end of the input.
     */
    public SplitCommand(float splitTime, float endTime, String inputPath, String outputPath1, String outputPath2) {
        this.splitTime = String.valueOf(splitTime);
        this.inputPath = inputPath;
        this.outputPath1 = outputPath1;
        this.outputPath2 = outputPath2;
    }

    @Override
    public void execute() {
        // One run with two outputs: "-to" ends the first and "-ss" starts the second at the split
        // time. "-c copy" keeps the audio as is, like TrimCommand.
        execute(new String[]{
                "ffmpeg", "-i", inputPath,
                "-to", splitTime, "-vn", "-map_metadata", "-1", "-c", "copy", outputPath1,
                "-ss", splitTime, "-vn", "-map_metadata", "-1", "-c", "copy", outputPath2
        });
    }
}
