/*
 * Groups several debug sections behind a row of tab buttons and shows one of them at a time in a
 * stack panel. The sub-section list, the tab buttons and the flow panel's children share one index
 * per sub-section. Adding a sub-section appends to all three, and selection works by that shared
 * index. The tab row stays hidden and out of layout until a second sub-section arrives. Buttons
 * added to this section go to the main sub-section, which must be set first with setMainSection.
 */
package com.bralevo.ngm.uicore.module.debug;

import com.bralevo.ngm.uicore.common.Insets;
import com.bralevo.ngm.uicore.common.Priority;
import com.bralevo.ngm.uicore.events.common.ActionEvent;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.controls.Button;
import com.bralevo.ngm.uicore.widget.parents.FlowPanel;
import com.bralevo.ngm.uicore.widget.parents.StackPanel;
import com.bralevo.ngm.uicore.widget.parents.VBox;
import com.bralevo.utils.concurrent.Handler;

import java.util.ArrayList;
import java.util.List;

public class TabbedDebugSection extends DebugSection {

    private String title = "";
    
    private List<DebugSection> subs = new ArrayList<>();
    
    private VBox sectionContent;
    private FlowPanel subsectionList;
    private StackPanel subsectionContent;

    private List<Button> subsectionButtons; 

    /**
     * Receives every button added through addButtonInternal; it can be set only once.
     */
    private DebugSection mainSection = null;

    public TabbedDebugSection(String title) {
        super();
        // The subs list already exists here because field initializers run right after super().
        // The title is stored only after the tab row and content stack are built.
        initSubSections();
        this.title = title;
    }

    public TabbedDebugSection() {
        this("");
    }

    public TabbedDebugSection(DebugSection generalSection) {
        this(generalSection.getTitle());
        setMainSection(generalSection);
    }

    /**
     * Throws if a main section was already set; otherwise it appends the section as a tab and
     * shows it. It is added after any earlier sub-sections, so its tab need not be the first.
     */
    public void setMainSection(DebugSection main) {
        if (null != mainSection) {
            throw new IllegalStateException("Main section already added.");
        }
        this.mainSection = main;
        addSubSection(main);
        selectSubsection(subs.indexOf(mainSection));
    }

    protected void initSubSections() {
        subsectionButtons = new ArrayList<Button>();

        subsectionList = new FlowPanel();
        subsectionList.setVgap(2);
        subsectionList.setHgap(2);
        subsectionList.setVisible(false);
        subsectionList.setManaged(false);
        VBox.setVgrow(subsectionList, Priority.NEVER);
        
        subsectionContent = new StackPanel();
        subsectionContent.setPadding(new Insets(0));
        
        sectionContent = new VBox();
        sectionContent.setSpacing(40);
        sectionContent.addChildren(
                subsectionList,
                subsectionContent
        );
    }

    @Override
    protected Widget getMainContent() {
        return sectionContent;
    }
    
    public void addSubSection(final DebugSection subsection) {
        subs.add(subsection);
        Button showSubsection = createButton(subsection.getTitle(), BUTTON_DARK, new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                selectSubsection(subs.indexOf(subsection));
            }
        });
        subsectionList.addChildren(showSubsection);
        subsectionButtons.add(showSubsection);
        // With a single sub-section a tab row would add nothing, so it appears only once a second
        // one is added; nothing here hides it again.
        if (subs.size() > 1) {
            subsectionList.setVisible(true);
            subsectionList.setManaged(true);
        }
    }

    public void setSectionVisible(DebugSection section, boolean visible) {
        if (mainSection == section) {
            throw new IllegalArgumentException("Can't hide main sub-section");
        }
        int index = subs.indexOf(section);
        if (index > -1) {
            setSectionVisible(index, visible);
        }
    }

    /**
     * Hides or shows the sub-section and its tab button at the same index. It then shows
     * sub-section 0, whichever one was showing before.
     */
    private void setSectionVisible(int index, boolean visible) {
        subs.get(index).setVisible(visible);
        Widget widget = subsectionList.getChildren().get(index);
        widget.setVisible(visible);
        widget.setManaged(visible);
        //select first sub-section
        selectSubsection(0);
    }
    
    private void selectSubsection(int subsectionIndex) {
        // Out-of-range indexes are ignored, including -1 from indexOf on a sub-section that was
        // never added.
        if (subsectionIndex < 0 || subsectionIndex > subs.size() - 1) {
            return;
        }
        subsectionContent.removeChildren();
        subsectionContent.addChildren(subs.get(subsectionIndex).getContent());
        Button button;
        // BUTTON_LIGHT marks the selected tab and BUTTON_DARK every other tab, so only one tab
        // looks active.
        for (int i = 0; i < subsectionButtons.size(); i++) {
            button = subsectionButtons.get(i);
            if (i == subsectionIndex) {
                BUTTON_LIGHT.apply(button);
            } else {
                BUTTON_DARK.apply(button);
            }
        }
    }

    @Override
    protected Button addButtonInternal(Button btn) {
        if (null == mainSection) {
            throw new RuntimeException("Impossible, section has no main subsection");
        }
        return mainSection.addButtonInternal(btn);
    }

    @Override
    public String getTitle() {
        return title;
    }

}
