/*
 * Builds a graphics debug tab whose tiled inner section holds toggle buttons for display and
 * rendering options, plus a "Paint Report" sub-section. Construction adds an FPS meter to the
 * debug header, so the Debug UI must already exist when the section is created. Most toggle
 * handlers read the live state, flip it, then relabel the clicked button taken from the event
 * source, dimming it to half opacity when the option is off. Zoom, HSL and timeline tools are
 * created on first use and kept in fields, so later clicks toggle the same instances.
 */
package com.bralevo.ngm.uicore.module.debug;

import com.bralevo.ngm.uicore.events.common.ActionEvent;
import com.bralevo.ngm.uicore.graphic.G2D;
import com.bralevo.ngm.uicore.project.Flag;
import com.bralevo.ngm.uicore.project.Project;
import com.bralevo.ngm.uicore.project.Stage;
import com.bralevo.ngm.uicore.stage.TimelineScene;
import com.bralevo.ngm.uicore.stage.debug.FPSMeter;
import com.bralevo.ngm.uicore.stage.debug.HSLPostEffect;
import com.bralevo.ngm.uicore.stage.debug.PaintReport;
import com.bralevo.ngm.uicore.stage.debug.Zoomer;
import com.bralevo.ngm.uicore.utils.tracking.Stats;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.controls.Button;
import com.bralevo.utils.concurrent.Handler;
import com.bralevo.utils.log.Log;
import com.bralevo.utils.log.Logger;

/**
 * Debug section with graphics-related utilities
 */
public class GraphicsDebugSection extends TabbedDebugSection {
    private static final Log logger = Logger.getLogger(GraphicsDebugSection.class);

    /**
     * The FPS meter is created with the section and lives in the shared debug header, not in this
     * tab.
     */
    private FPSMeter fps = new FPSMeter();

    private Zoomer zoom;
    private HSLPostEffect hslPostEffect;
    private PaintReport report;
    private TimelineScene timelineScene;

    public GraphicsDebugSection() {
        // The anonymous tiled section only overrides the title; it is handed to the tabbed parent
        // as its first tab.
        super(new TiledDebugSection() {
            @Override
            public String getTitle() {
                return "Graphics";
            }
        });
        fps.setPrefSize(56, 25);
        // Debug.getHeader() dereferences the current debug UI, so constructing this section before
        // Debug.initUI throws.
        Debug.getHeader().addChildren(fps);
        addButtons();
        initReport();

    }

    private void addButtons() {
        addButtonInternal(createButton("Flip. orient", new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Passing height as width and width as height swaps the stage orientation; a 1080
                // by 1920 stage becomes 1920 by 1080.
                Stage.setSize(Stage.height(), Stage.width());
            }
        }));

        addButtonInternal(
                createButton("FullScreen", new Handler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        Stage.setFullScreen(!Stage.isFullScreen());
                    }
                }))
                .setImpatient(true);

        // The starting label and opacity come from the flag's state at construction time.
        boolean btnState = Flag.G2D_CACHE.isActive();
        addButtonInternal(
                createButton("Cache: " + (btnState ? "On" : "Off"), new Handler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        boolean isCacheDisabled = !Flag.G2D_CACHE.isActive();
                        // The flag is changed through a project argument set to the opposite of
                        // its current state. The label then uses the computed value rather than
                        // re-reading the flag.
                        Project.setArgument(Flag.G2D_CACHE.getId(), isCacheDisabled ? "on" : "off");
                        Button btn = (Button) event.getSource();
                        btn.setText("Cache: " + (isCacheDisabled ? "On" : "Off"));
                        btn.setOpacity(isCacheDisabled ? 1f : 0.5f);
                    }
                }))
                .setOpacity(btnState ? 1 : 0.5f);

        btnState = fps.isVisible();
        addButtonInternal(
                createButton("FPS: " + (btnState ? "On" : "Off"), new Handler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        // Visibility and the managed flag flip together, and the new value drives
                        // both the label and the opacity.
                        boolean state = !fps.isVisible();
                        fps.setVisible(state);
                        fps.setManaged(state);
                        Button btn = (Button) event.getSource();
                        btn.setText("FPS: " + (state ? "On" : "Off"));
                        btn.setOpacity(state ? 1 : 0.5f);
                    }
                }))
                .setOpacity(btnState ? 1 : 0.5f);

        btnState = Stats.isActive();
        addButtonInternal(
                createButton("Stats: " + (btnState ? "On" : "Off"), new Handler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        boolean state = Stats.isActive();
                        // When stats are about to be switched on, the debug dialog is hidden
                        // first. Counters are reset after every toggle, whichever way it went.
                        if (!state) Debug.hide();
                        Stats.activate(!state);
                        Stats.reset();
                        boolean btnState = Stats.isActive();
                        Button btn = (Button) event.getSource();
                        btn.setText("Stats: " + (btnState ? "On" : "Off"));
                        btn.setOpacity(btnState ? 1 : 0.5f);
                    }
                }))
                .setOpacity(btnState ? 1 : 0.5f);

        addButtonInternal(
                createButton("Images: on", new Handler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        // Passing the current draw state as the disable argument flips it: while
                        // images are drawn, true is passed. The label then re-reads the state.
                        G2D.disableImages(G2D.isDrawImages());
                        Button btn = (Button) event.getSource();
                        btn.setText(G2D.isDrawImages() ? "Images: on" : "Images: off");
                    }
                }));

        addButtonInternal(
                createButton("Timeline", new Handler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        // The timeline overlay is created on first click only, and its isActive
                        // state decides whether it is added or removed.
                        if (timelineScene == null) timelineScene = new TimelineScene();
                        if (timelineScene.isActive()) {
                            Stage.removeOverlay(timelineScene);
                        } else {
                            Stage.addOverlay(timelineScene);
                        }
                    }
                }));

        addButtonInternal(
                createButton("Zoom", new Handler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        // Activation is flipped first, then the new state decides whether the
                        // zoomer joins or leaves the debug overlay.
                        if (zoom == null) zoom = new Zoomer();
                        zoom.activate(!zoom.isActive());
                        if (zoom.isActive()) {
                            Debug.getOverlay().addChildren(zoom);
                        } else {
                            Debug.getOverlay().removeChildren(zoom);
                        }
                        // The dialog closes after the toggle so the tool on the overlay is not
                        // covered by the menu.
                        Debug.hide();
                    }
                }));

        addButtonInternal(
                createButton("HSL Visor", new Handler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        if (hslPostEffect == null) hslPostEffect = new HSLPostEffect();
                        hslPostEffect.activate(!hslPostEffect.isActive());
                        if (hslPostEffect.isActive()) {
                            Debug.getOverlay().addChildren(hslPostEffect);
                        } else {
                            Debug.getOverlay().removeChildren(hslPostEffect);
                        }
                        Debug.hide();
                    }
                }));
    }

    private void initReport() {
        // One PaintReport instance is kept for the whole section; the sub-section calls show() on
        // it each time its content is requested, then returns the same widget.
        report = new PaintReport();
        addSubSection(new DebugSection() {
            @Override
            public String getTitle() {
                return "Paint Report";
            }

            @Override
            protected Widget getMainContent() {
                report.show();
                return report;
            }
        });
    }
}
