package com.jalrazo.audioeditor.mp3editor.musiceditor.remove.command;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.command.BaseCommand;

/**
 * Cuts the span from startTime to endTime (seconds) out of inputPath: the part before it goes to
 * midPath1, the part after it to midPath2, and the two are joined into outputPath.
 */
public class RemoveCommand extends BaseCommand {

    private String startTime;
    private String endTime;
    private String inputPath;
    private String midPath1;
    private String midPath2;
    private String outputPath;

    /**
     * duration (ms) is not needed: the second part simply runs to the end of the input, so no
     * fraction of a second is lost there.
     */
    public RemoveCommand(float startTime, float endTime, int duration, String inputPath,
                         String midPath1, String midPath2, String outputPath) {
        this.startTime = String.valueOf(startTime);
        this.endTime = String.valueOf(endTime);
        this.inputPath = inputPath;
        this.midPath1 = midPath1;
        this.midPath2 = midPath2;
        this.outputPath = outputPath;
    }

    @Override
    public void execute() {
        // Three steps in order; the intermediate files keep the source's extension. The parts
        // are joined by the concat filter, so the result is re-encoded once more.
        execute(new String[]{
                "ffmpeg", "-i", inputPath, "-t", startTime, "-vn", "-map_metadata", "-1", midPath1
        }, new String[]{
                "ffmpeg", "-ss", endTime, "-i", inputPath, "-vn", "-map_metadata", "-1", midPath2
        }, new String[]{
                "ffmpeg", "-i", midPath1, "-i", midPath2,
                "-filter_complex", "[0:a][1:a]concat=n=2:v=0:a=1[a]", "-map", "[a]",
                "-map_metadata", "-1", outputPath
        });
    }
}
