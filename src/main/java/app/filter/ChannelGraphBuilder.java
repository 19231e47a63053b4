/*
 * Builds an FFmpeg filter graph string that reads [0:a] and ends at [out]. Mode 1 folds both
 * channels to mono, band-limits the result to 200-6000 Hz, boosts it and copies it to both sides.
 * Any other mode uses the split-band graph, which cancels content shared by left and right within
 * 200-8000 Hz and can add back the unprocessed lows below 200 Hz and highs above 8000 Hz.
 */
package app.filter;

public final class ChannelGraphBuilder {

    public static String buildChannelGraph(int channelMode, boolean swapped, boolean showInstruments) {
        if (channelMode == 1) {
            return monoGraph();
        }
        return splitBandGraph(swapped, showInstruments);
    }

    private static String monoGraph() {
        return "[0:a]"
                // 单声道：左右声道各取一半
                + "pan=mono|c0=0.5*c0+0.5*c1,"
                // 能量集中在中频
                + "highpass=f=200,"
                + "lowpass=f=6000,"
                // 适当提升能量
                + "volume=2.0,"
                // 输出为标准双声道（左右声道比例相同）
                + "pan=stereo|c0=c0|c1=c0"
                + "[out]";
    }

    private static String splitBandGraph(
            boolean swapped,
            boolean showInstruments
    ) {
        if (!swapped && !showInstruments) {
            // With no extra bands no asplit is needed, so the graph is just full-range left minus
            // right and right minus left.
            return "[0:a]pan=stereo|c0=c0-c1|c1=c1-c0[out]";
        }

        // One output for the mid band plus one for each enabled extra band; with both flags on,
        // the header becomes [0:a]asplit=3[mid0][low1][high2];.
        int outputCount = 1 + (swapped ? 1 : 0) + (showInstruments ? 1 : 0);
        StringBuilder graph = new StringBuilder();
        graph.append("[0:a]asplit=")
                .append(outputCount);

        String midInput = "[mid0]";
        graph.append(midInput);

        String lowInput = null;
        String highInput = null;
        // Numbers the extra labels in order, so the high label is [high1] when swapped is false.
        int inputIndex = 1;

        if (swapped) {
            lowInput = "[low" + inputIndex + "]";
            graph.append(lowInput);
            inputIndex++;
        }

        if (showInstruments) {
            highInput = "[high" + inputIndex + "]";
            graph.append(highInput);
        }

        graph.append(';');

        graph.append(midInput)
                .append("highpass=f=200,lowpass=f=8000,")
                .append("pan=stereo|c0=c0-c1|c1=c1-c0")
                .append("[midOut];");

        if (swapped) {
            graph.append(lowInput)
                    .append("lowpass=f=200[lowOut];");
        }

        if (showInstruments) {
            graph.append(highInput)
                    .append("highpass=f=8000[highOut];");
        }

        int mixInputs = 1 + (swapped ? 1 : 0) + (showInstruments ? 1 : 0);

        StringBuilder mixInputLabels = new StringBuilder();
        mixInputLabels.append("[midOut]");

        if (swapped) {
            mixInputLabels.append("[lowOut]");
        }

        if (showInstruments) {
            mixInputLabels.append("[highOut]");
        }

        // mixInputs always equals the number of labels listed; normalize=0 makes amix sum the
        // bands without scaling them down.
        graph.append(mixInputLabels)
                .append("amix=inputs=")
                .append(mixInputs)
                .append(":normalize=0")
                .append("[out]");

        return graph.toString();
    }
}
