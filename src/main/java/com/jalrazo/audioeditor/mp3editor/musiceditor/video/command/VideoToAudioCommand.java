package com.jalrazo.audioeditor.mp3editor.musiceditor.video.command;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.command.BaseCommand;

public class VideoToAudioCommand extends BaseCommand {

    private String inputPath;
    private String outputPath;

    public VideoToAudioCommand(String inputPath, String outputPath) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    @Override
    public void execute() {
        // No format flags are passed. ffmpeg picks the output format from the extension of
        // outputPath, so that extension decides the codec. -vn drops the picture, which an m4a
        // would otherwise keep as a video track.
        execute(new String[]{
                "ffmpeg",
                "-i",
                inputPath,
                "-vn",
                outputPath
        });
    }

}
