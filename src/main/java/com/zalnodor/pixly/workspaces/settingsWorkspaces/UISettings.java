/*
 * Builds the UI options panel: an OptionsWorkspace with a rotation-lock enum row and an
 * immersive-mode toggle. Each row calls back into pixly on edit, so the change takes effect at
 * once. The OK callback then saves both values to Util.preferences and flushes them.
 */
package com.zalnodor.pixly.workspaces.settingsWorkspaces;

import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;
import com.zalnodor.pixly.workspaces.OptionsWorkspace;

public class UISettings extends BaseSettingsWorkspaceProxy {

    public UISettings(Pixly pixly) {
        super(pixly);
        
    }

    @Override
    protected void constructOptionWorkspace(final Pixly pixly) {
        ow = new OptionsWorkspace(pixly, null, "UI Settings");
        // The returned id links this row to the edit callback registered just below.
        final int lockRotationId = ow.registerEnum(pixly.settings, "Lock Rotation", "lockRotation");
        ow.setEditCallbackFor(lockRotationId, new Runnable() {
            @Override
            public void run() {
                pixly.updateRotationLock();
            }
        });
        final int immersiveId = ow.registerBoolean(pixly.settings, "Immersive mode", "immersiveMode");
        ow.setEditCallbackFor(immersiveId, new Runnable() {
            @Override
            public void run() {
                pixly.updateImmersiveMode();
            }
        });
        
        ow.setOkCallback(new Runnable() {
            @Override
            public void run() {
                // The enum is persisted by its integer id, not by name.
                Util.preferences.putInteger("prefLockRotation",pixly.settings.lockRotation.getId());
                Util.preferences.putBoolean("prefImmersiveMode",pixly.settings.immersiveMode);
                // Without flush the puts above would only be queued, not written to storage.
                Util.preferences.flush();
            }
        });
        
    }

}
