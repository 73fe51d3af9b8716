/*
 * Shows the progress of a client build download in a fixed, centred window and serves as the
 * DownloadStreamCallback that the version manager reports to. The downloader calls progress() with
 * byte counts and polls isCancelled(), which the Cancel button sets. downloadStartTime is shared
 * between progress(), which starts the clock, and the progress bar's syncText(), which estimates
 * time remaining from it. UI changes go through Gdx.app.postRunnable, so they run on the libGDX
 * application thread whichever thread reports in. When the download ends, onDownloadCompleted()
 * swaps the content for a status label, and onDownloadError() opens an error window and closes
 * this one.
 */
package com.elvovel.voidspace.client.versioning;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.elvovel.common.shared.callable.Callable0Args;
import com.elvovel.gamecomponents.client.dialogs.login.GCUpdateErrorWindow;
import com.elvovel.gamecomponents.client.windows.GCSimpleWindow;
import com.elvovel.html5engine.client.framework.H5ELayer;
import com.elvovel.html5engine.client.framework.uicomponents.H5EButton;
import com.elvovel.html5engine.client.framework.uicomponents.H5ELabel;
import com.elvovel.html5engine.client.framework.uicomponents.H5EProgressBar;
import com.elvovel.html5engine.shared.UPUtils;
import com.elvovel.voidspace.client.VoidspaceApplicationManager;

public class DownloadStatusWindow extends GCSimpleWindow implements DownloadStreamCallback {

    /**
     * Stays null until the first progress report; while null the bar reads "Connecting..." and no
     * rate is computed.
     */
    private Long downloadStartTime = null;
    /**
     * Holds the cell that contains the whole content table, so that onDownloadCompleted() can
     * replace the content in place.
     */
    private final Cell downloadContent;
    /**
     * Set by the Cancel button and read by the downloader through isCancelled(); open() clears it
     * again.
     */
    private boolean cancelled = false;
    private final H5EProgressBar progressBar;
    private final H5ELabel downloadInfo;

    private final VoidspaceApplicationManager applicationManager;
    private final Callable0Args continueLoginCallback;

    public DownloadStatusWindow(H5ELayer layer, VoidspaceApplicationManager applicationManager, Callable0Args continueLoginCallback) {
        super(layer, "download-status", "Downloading", 500, 200, false, "login-window");

        this.applicationManager = applicationManager;
        this.continueLoginCallback = continueLoginCallback;

        setId("download-status");
        setTitle("Downloading");
        positionProportionally(0.5f, 0.5f);
        setPackOnOpen(false);
        setMovable(false);
        defaults().center();
        setCloseButtonEnabled(false);
        padTop(40);
        getTitleTable().padRight(20);

        progressBar = new H5EProgressBar(layer, "default-horizontal-green") {
            @Override
            protected void syncText() {
                if (downloadStartTime == null) {
                    updateProgressText("Connecting...");
                    return;
                }
                // Bytes still to fetch, e.g. range 0..10,000,000 at value 2,000,000 leaves
                // 8,000,000.
                long remainingBytes = Math.round(getMaxValue() - getValue());
                long timePassed = System.currentTimeMillis() - downloadStartTime;
                // For the first 500 ms the rate is too noisy to use, so no estimate is shown yet.
                if (timePassed < 500) { // 500 ms
                    // wait for meaningful statistics to start
                    updateProgressText("Downloading...");
                    return;
                }
                // Bytes per millisecond scaled to bytes per second: 2,000,000 bytes after 1000 ms
                // gives 2,000,000 B/s.
                long bytesPerSecond = Math.round((getValue() / timePassed) * 1000f);
                // A zero rate would divide by zero in the estimate below, so a plain message is
                // shown instead.
                if (bytesPerSecond == 0) {
                    updateProgressText("Downloading...");
                    return;
                }
                // This is long division, so the remainder is dropped before rounding: 8,000,000 /
                // 2,000,000 gives 4 seconds.
                int secondsLeft = Math.round(remainingBytes / bytesPerSecond);
                String timeString = UPUtils.secondsToTimeShortString(secondsLeft);
                updateProgressText(timeString + " remaining...");
            }
        };
        progressBar.setOrigin(Align.center);
        progressBar.setDisplayMode(H5EProgressBar.DisplayMode.LABEL_PERCENTAGE);
        progressBar.setWidth(300);

        H5ELabel headerLabel = new H5ELabel(layer);
        headerLabel.setText("Once client download finishes,\r\nthe game will restart automatically.");
        headerLabel.setStyle(getLayer().getEngine().getSkin().get("label-bold", Label.LabelStyle.class));
        headerLabel.setAlignment(Align.center);
        add(headerLabel).align(Align.center);

        downloadInfo = new H5ELabel("0", layer, "label-mono");
        downloadInfo.setAlignment(Align.center);

        Table table = new Table();
        table.add(headerLabel);
        table.row();
        table.add(progressBar).prefWidth(450).padTop(10.0f);
        table.row();
        table.add(downloadInfo).center();
        table.row();
        // Flags the download as cancelled so the downloader can stop at its next isCancelled()
        // check, then leaves for server selection.
        table.add(new H5EButton("Cancel", getLayer())).getActor().addButtonListener(() -> {
            cancelled = true;
            applicationManager.backToServerSelection();
        });

        downloadContent = add(table).grow().fill();
    }

    @Override
    public void open() {
        // Clears the state of any earlier run, so a reopened window starts at "Connecting..." and
        // is not already cancelled.
        cancelled = false;
        downloadStartTime = null;
        positionProportionally(0.5f, 0.5f);
        super.open();
    }


    /**
     * Picks the largest unit that fits and truncates to one decimal. With si, 1,500,000 gives exp
     * = 2 and prefix "M", so "1.5 MB", and 1999 gives "1.9 kB". With binary units the prefix gets
     * an "i" ("KiB"). Values below the unit, including zero, are returned as plain bytes.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        float number = (float) ((Math.floor((bytes / Math.pow(unit, exp)) * 10)) / 10);
        return number + " " + pre + "B";
    }

    @Override
    public void progress(int current, int end) {
        // The first report starts the clock, and later reports keep it; both the speed shown here
        // and syncText() measure from this moment.
        if (downloadStartTime == null) {
            downloadStartTime = System.currentTimeMillis();
        }
        Gdx.app.postRunnable(() -> {
            progressBar.setRange(0, end);
            progressBar.setValue(current);
            long timeElapsed = System.currentTimeMillis() - downloadStartTime;
            String speed;
            if (timeElapsed < 500) { // 500 ms
                // wait for meaningful statistics to start
                speed = "0 MB/s";
            } else {
                // Average speed since the first report, e.g. 3,000,000 bytes after 1500 ms gives
                // 2,000,000 B/s, shown as "2.0 MB/s".
                speed = humanReadableByteCount(Math.round(((float) current / timeElapsed) * 1000f), true) + "/s";
            }
            // Produces text such as "3.0 MB / 10.0 MB (2.0 MB/s)".
            downloadInfo.setText(humanReadableByteCount(current, true) + " / " + humanReadableByteCount(end, true) + " (" + speed + ")");
        });

    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Replaces the progress table with a status label once the downloader has handed the new build
     * to run.
     */
    public void onDownloadCompleted() {
        Gdx.app.postRunnable(() -> {
            downloadContent.setActor(new H5ELabel("Starting the client...", getLayer()));
        });
    }

    public void onDownloadError(Throwable throwable) {
        Gdx.app.postRunnable(() -> {
            // The error window lets the user either continue logging in with the current client or
            // go back to server selection.
            new GCUpdateErrorWindow(
                    getLayer(),
                    "Failed to download new client version.",
                    throwable,
                    continueLoginCallback::call,
                    applicationManager::backToServerSelection
            ).open();
            // This window closes once the error window has opened.
            close();
        });
    }
}
