/*
 * Builds the performance options panel, an OptionsWorkspace whose rows edit pixly.settings fields
 * by name. It holds a history memory cap chosen from presets and a continuous-rendering toggle
 * that is pushed to libGDX as soon as it is edited. No OK callback is set, so nothing here is
 * written to Util.preferences.
 */
package com.zalnodor.pixly.workspaces.settingsWorkspaces;

import com.badlogic.gdx.Gdx;
import com.zalnodor.pixly.NamedValue;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.workspaces.OptionsWorkspace;

public class PerformanceSettings extends BaseSettingsWorkspaceProxy {

    /**
     * Values are megabytes, so 1GB is 1024; Infinite is stored as -1.
     */
    private final NamedValue<Integer>[] historyCapacityOptions = new NamedValue[]{
        new NamedValue("16MB", 16),
        new NamedValue("64MB", 64),
        new NamedValue("128MB", 128),
        new NamedValue("256MB", 256),
        new NamedValue("512MB", 512),
        new NamedValue("1GB", 1024),
        new NamedValue("Infinite", -1),};

    public PerformanceSettings(Pixly pixly) {
        super(pixly);
    }

    @Override
    protected void constructOptionWorkspace(final Pixly pixly) {
        ow = new OptionsWorkspace(pixly, null, "Performance Settings");

        ow.registerSelector(pixly.settings, "Max RAM allowed for History(undo/redo)", "historyCapacity", historyCapacityOptions);
        final int continuousRenderingId = ow.registerBoolean(pixly.settings, "Continuous rendering (less buggy but eats battery)", "enableContinousRendering");

        ow.setEditCallbackFor(continuousRenderingId, new Runnable() {
            @Override
            public void run() {
                // Applies the toggled value to the libGDX render loop immediately, not on OK.
                Gdx.graphics.setContinuousRendering(pixly.settings.enableContinousRendering);
            }
        });

    }

}
