package com.jalrazo.audioeditor.mp3editor.musiceditor.trim.command;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.command.BaseCommand;

/**
 * Builds the ffmpeg argument list for cutting a stretch of given length from a start time.
 */
public class TrimCommand extends BaseCommand {

    private String startTime;
    private String duration;
    private String inputPath;
    private String outputPath;

    public TrimCommand(float startTime, float duration, String inputPath, String outputPath) {
        this.startTime = String.valueOf(startTime);
        // The length is kept as text here and passed to ffmpeg as the -to value: the seek before
        // -i starts the output's timestamps at 0, so -to ends it that long after startTime.
        this.duration = String.valueOf(duration);
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    @Override
    public void execute() {
        // Putting -ss before -i seeks the input. -vn drops video and cover-art streams,
        // "-map_metadata -1" strips tags, and "-c copy" keeps the audio as is without re-encoding.
        String[] params = new String[] { "ffmpeg", "-ss", startTime, "-i", inputPath, "-to", duration, "-vn", "-map_metadata", "-1", "-c", "copy", outputPath };
        execute(params);
    }
}
