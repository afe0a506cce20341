/*
 * Builds the artboard options panel. The constructor prepares preset tables and a shared
 * zoom-refresh action. constructOptionWorkspace then creates an OptionsWorkspace whose rows edit
 * fields of pixly.settings by field name. Edits to zoom limits and pixel aspect ratio rerun
 * pixly.updateZoom at once, and the grid-size slider writes transparentGridScale through a base-2
 * exponential mapping. The OK callback writes the background color, pixel aspect ratio and
 * miniview movement to Util.preferences and flushes them.
 */
package com.zalnodor.pixly.workspaces.settingsWorkspaces;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.zalnodor.pixly.NamedValue;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;
import com.zalnodor.pixly.ui.VisualSlider;
import com.zalnodor.pixly.workspaces.OptionsWorkspace;

public class ArtboardSettings extends BaseSettingsWorkspaceProxy {
    
    /**
     * Presets stored as x:y vectors; the broadcast entries keep y at 1 and put the ratio in x,
     * e.g. 12f/11 ≈ 1.0909.
     */
    private final NamedValue<Vector2>[] allowedRatios;
    /**
     * Border width multipliers for the frameBorderWidth selector, each preset double the one
     * before.
     */
    private final NamedValue<Float>[] thicknesses;
    private final NamedValue<Float>[] sizes;
    /**
     * Created once and shared by both rows whose edits affect zoom.
     */
    private final Runnable updateZoom;

    public ArtboardSettings(Pixly pixly) {
        super(pixly);

        allowedRatios = new NamedValue[]{
            new NamedValue("1:1", new Vector2(1, 1)),
            new NamedValue("1:2", new Vector2(1, 2)),
            new NamedValue("2:1", new Vector2(2, 1)),
            new NamedValue("2:2", new Vector2(2, 2)),
            new NamedValue("Square PAL 12:11", new Vector2(12f / 11, 1)),
            new NamedValue("Tall PAL 16:11", new Vector2(16f / 11, 1)),
            new NamedValue("Square NTSC 10:11", new Vector2(10f / 11, 1)),
            new NamedValue("Tall NTSC 40:33", new Vector2(40f / 33, 1)),
        };

        thicknesses = new NamedValue[]{
            new NamedValue("Ultra Thin", 0.25f),
            new NamedValue("Thin", 0.5f),
            new NamedValue("Normal", 1f),
            new NamedValue("Thick", 2f),
            new NamedValue("Thicker", 4f),
            new NamedValue("Ultra Thick", 8f),
        };

        sizes = new NamedValue[]{
            new NamedValue("Ultra Small", 0.1f),
            new NamedValue("Smaller", 0.25f),
            new NamedValue("Small", 0.5f),
            new NamedValue("Normal", 1f),
            new NamedValue("Big", 2f),
            new NamedValue("Bigger", 4f),
            new NamedValue("Ultra Big", 8f),};

        updateZoom = new Runnable() {
            @Override
            public void run() {
                // The qualified this reaches the enclosing settings object's pixly from inside the
                // anonymous class.
                ArtboardSettings.this.pixly.updateZoom();
            }
        };

    }

    @Override
    protected void constructOptionWorkspace(final Pixly pixly) {
        ow = new OptionsWorkspace(pixly, null, "Artboard Settings");

        ow.registerBoolean(pixly.settings,"Move Miniview when drawing", "miniMovesOnDraw");
        // The returned row id is kept so the zoom refresh can be attached to this toggle.
        final int zoomLimitsId = ow.registerBoolean(pixly.settings,"Disable zoom limits (experimental)", "disableZoomLimits");

        ow.setEditCallbackFor(zoomLimitsId, updateZoom);
        
        ow.registerColor(pixly.settings, "Artboard color", "backgroundColor");
        ow.registerBoolean(pixly.settings,"Draw borders", "drawFrame");
        // This selector and the slider below both write transparentGridScale.
        ow.registerSelector(pixly.settings, "Transparent Grid size", "transparentGridScale", sizes);
        
        ow.registerVisualSlider(new VisualSlider.VSCallback() {
            // Used only to label the slider position; names[i] pairs with values[i].
            final String[] names = {"Smaller", "Small", "Normal", "Big", "Bigger", "Ultra Big"};
            final float[] values = {0.25f, 0.625f, 1f, 4f, 8f, 12f};
            
            @Override
            public void valueChanged(float valueP) {
                pixly.settings.transparentGridScale = calcValue(valueP);
            }
            
            // Maps the slider position exponentially onto the grid scale
            private float calcValue(float valueP) {
                // Position 0..1 maps linearly to an exponent in [-2.25, 3.5], so the scale runs
                // from about 0.21 to about 11.3; e.g. 0.5 gives 2^0.625 ≈ 1.54.
                return (float)Math.pow(2,MathUtils.lerp(-2.25f, 3.5f, valueP));
            }
            
            @Override
            public String getFormattedValue(float valueP) {                
                float val = calcValue(valueP);
                // Pick the name of the closest preset value
                int id=0;
                float smallerDist=Float.MAX_VALUE;
                for (int i = 0; i < values.length; i++) {
                    float d = Math.abs(values[i]-val);
                    // Because of <=, a later preset wins a tie in distance; e.g. 1.54 is 0.54 from
                    // 1 and 2.46 from 4, so the label is Normal.
                    if(d <= smallerDist){
                        smallerDist=d;
                        id=i;
                    }
                }
                
                return names[id];
            }

            @Override
            public boolean formatsValue() {
                return true;
            }

            @Override
            public void setShaderParams(ShaderProgram shader) {
                
            }
        },pixly.colorDialog.shader,new OptionsWorkspace.PercentageCallback() {

            @Override
            public float get() {
                // Inverse of calcValue: log2 of the scale, shifted by 2.25 and divided by the
                // 5.75-wide exponent range, clamped to [0,1]; e.g. scale 1 gives 2.25/5.75 ≈ 0.39.
                return (float)Math.max(Math.min((Math.log(pixly.settings.transparentGridScale)/Math.log(2) + 2.25f) / 5.75f,1),0);
            }
        });
        
        ow.registerSelector(pixly.settings, "Border thickness", "frameBorderWidth", thicknesses);        
        final int ratioId = ow.registerSelector(pixly.settings, "Pixel aspect ratio", "pixelAR", allowedRatios);
        // Ratio edits rerun the shared zoom refresh as soon as the selector changes.
        ow.setEditCallbackFor(ratioId, updateZoom);
        
        ow.setOkCallback(new Runnable() {
            @Override
            public void run() {
                Util.preferences.putString("backgroundColor", pixly.settings.backgroundColor.toString());
                // The ratio vector is persisted as two separate floats.
                Util.preferences.putFloat("prefPixelARx", pixly.settings.pixelAR.x);
                Util.preferences.putFloat("prefPixelARy", pixly.settings.pixelAR.y);
                Util.preferences.putBoolean("prefMiniMovesOnDraw", pixly.settings.miniMovesOnDraw);
                // flush commits the queued puts to preference storage.
                Util.preferences.flush();
            }
        });
        
    }

}
