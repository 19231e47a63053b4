package com.jalrazo.audioeditor.mp3editor.musiceditor.merge.command;

import com.jalrazo.audioeditor.mp3editor.musiceditor.base.command.BaseCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the audio of every input, in list order, into one file at outputPath.
 */
public class MergeCommand extends BaseCommand {

    private List<String> inputPathList;
    private String outputPath;

    public MergeCommand(List<String> inputPathList, String outputPath) {
        this.inputPathList = inputPathList;
        this.outputPath = outputPath;
    }

    @Override
    public void execute() {
        // The inputs may differ in format, rate and channels, so they are decoded and joined by
        // the concat filter rather than copied. For two inputs the filter reads
        // "[0:a][1:a]concat=n=2:v=0:a=1[a]".
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < inputPathList.size(); i++) {
            command.add("-i");
            command.add(inputPathList.get(i));
            filter.append("[").append(i).append(":a]");
        }
        filter.append("concat=n=").append(inputPathList.size()).append(":v=0:a=1[a]");
        command.add("-filter_complex");
        command.add(filter.toString());
        command.add("-map");
        command.add("[a]");
        command.add("-map_metadata");
        command.add("-1");
        command.add(outputPath);

        execute(command.toArray(new String[0]));
    }
}
