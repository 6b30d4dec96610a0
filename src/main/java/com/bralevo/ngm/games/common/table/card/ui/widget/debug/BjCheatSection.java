/*
 * Builds the blackjack debug cheat panel. It offers buttons that open a card picker, load a
 * low-rank deal sequence, flip game and state properties and fire golden-chip events, plus a text
 * field that holds a comma-separated deal sequence. Every path that submits a sequence ends in
 * Listener.applyCheats, with the spin flag true for Fire and the all-hands button and false for
 * Add and the card picker. The decks count is read once from the rules config and later sizes the
 * generated sequence. Handlers that read the field need customCheat to have created it first.
 */
package com.bralevo.ngm.games.common.table.card.ui.widget.debug;

import com.bralevo.ngm.games.common.core.platform.events.GoldenChipsInfoEvent;
import com.bralevo.ngm.games.common.core.platform.events.GoldenChipsUpdateEvent;
import com.bralevo.ngm.games.common.core.ui.debug.CheatSection;
import com.bralevo.ngm.games.common.core.ui.debug.GameDebug;
import com.bralevo.ngm.games.common.table.card.context.BjGame;
import com.bralevo.ngm.games.common.table.card.model.config.item.RulesConfig;
import com.bralevo.ngm.games.common.table.roulette.platform.events.GoldenChipsV2UpdateEvent;
import com.bralevo.ngm.games.common.table.ui.stage.DebugCardsScene;
import com.bralevo.ngm.games.common.table.ui.widget.Card;
import com.bralevo.ngm.uicore.common.Insets;
import com.bralevo.ngm.uicore.events.common.ActionEvent;
import com.bralevo.ngm.uicore.module.debug.Debug;
import com.bralevo.ngm.uicore.module.debug.ui.DebugUI;
import com.bralevo.ngm.uicore.project.Events;
import com.bralevo.ngm.uicore.project.Scenes;
import com.bralevo.ngm.uicore.project.Stage;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.controls.Button;
import com.bralevo.ngm.uicore.widget.controls.Label;
import com.bralevo.ngm.uicore.widget.controls.input.TextInput;
import com.bralevo.ngm.uicore.widget.parents.HBox;
import com.bralevo.ngm.uicore.widget.parents.VBox;
import com.bralevo.utils.concurrent.Handler;
import com.bralevo.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BjCheatSection extends CheatSection {

    protected static final String ACTION_BUTTON_COLOR = "#ccc0";
    /**
     * Minimum number of cards the all-hands button asks for. generateLowRankCardsCheat checks it
     * only between ranks, so the result can hold more.
     */
    protected static final int LOW_RANK_CARDS_LIMIT = 55;

    /**
     * Receives every sequence submitted from this panel.
     */
    protected final Listener listener;
    /**
     * Set by customCheat and null until then, so the sequence handlers rely on that call having
     * been made.
     */
    protected TextInput sequenceField;
    /**
     * Number of decks from the rules config. Each rank and suit pair is repeated this many times
     * in the generated low-rank sequence.
     */
    protected final int decksCount;

    public BjCheatSection(Listener listener) {
        this.listener = listener;
        RulesConfig rulesConfig = BjGame.configItem("rules");
        // The final field has to be assigned here. The same "rules" config item is read again when
        // the standard buttons are built and when GC Update is pressed.
        decksCount = rulesConfig.getDecksCount();
        addStandardButtons();
        addGCButtons();
    }

    @Override
    protected VBox customCheat() {
        // Stacks the instruction label, the sequence input and the Fire/Add/Clear row with 10
        // spacing, and keeps the input in sequenceField for the handlers.
        VBox cheatContainer = new VBox();
        cheatContainer.setSpacing(10);
        cheatContainer.addChildren(new Widget[]{createInstructionLabel()});
        sequenceField = createInput();
        cheatContainer.addChildren(new Widget[]{sequenceField});
        cheatContainer.addChildren(new Widget[]{createSequenceControlRow()});
        return cheatContainer;
    }

    @Override
    public String getTitle() {
        return "Cheats";
    }

    protected void addStandardButtons() {
        addButton("Cards", new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Opens the shared card-picker scene as an overlay and hides the debug panel. The
                // picked cards come back through the result handler.
                final DebugCardsScene debugCardsScene = Scenes.getInstance(DebugCardsScene.class);
                debugCardsScene.setResultHandler(new Handler<List<Card>>() {
                    @Override
                    public void handle(List<Card> result) {
                        // The handler clears itself first so that a later result from the same
                        // scene instance is not routed here again. An empty pick applies nothing.
                        Scenes.getInstance(DebugCardsScene.class).setResultHandler(null);
                        if (!result.isEmpty()) {
                            applyCards(result);
                        }
                    }
                });
                Stage.addOverlay(debugCardsScene);
                GameDebug.getInstance().getDebug().hidePanel();
            }
        });

        addButton("All hands\n5 cards", new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // This overwrites the field instead of appending to it, then submits it with spin
                // true, as Fire does.
                sequenceField.setText(generateLowRankCardsCheat(LOW_RANK_CARDS_LIMIT));
                startSequence();
            }
        });
        RulesConfig rulesConfig = BjGame.config().getConfigItem("rules");
        // The handedness toggle is added only when the rules support both hands, and this check
        // runs once, at construction.
        if (rulesConfig.isBothHandsSupported()) {
            addButton(new BjToggleCheatButton("Right\nhand", "Left\nhand",
                    BjGame.settings().getProperty("left_hand")));
        }
        addButton(new BjToggleCheatButton("Warnings\noff", "Warnings\non",
                BjGame.settings().getWarningsEnabledProperty()));

        addButton(new BjToggleCheatButton("Turbo\noff", "Turbo\non",
                BjGame.settings().getTurboProperty()));

        addButton(new BjToggleCheatButton("Deal\nsuccess", "Deal\nfailed",
                BjGame.state().getDealFailProperty()));
    }

    private void addGCButtons() {
        addButton("GC Update", new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                Debug.hide();
                Logger.debug("[BjCheatSection] GC Update");
                RulesConfig flowConfig = BjGame.config().getConfigItem("rules");
                // With GC deduction enabled, the update goes out as the V2 event: a list of value,
                // amount, bonus id triples in which value 1 appears twice with different ids.
                // Otherwise the older event gets a map from chip value to amount.
                if (flowConfig.isGcDeductionEnabled()) {
                    List<List<Long>> gcBonusList = new ArrayList<>();

                    gcBonusList.add(gcBonusData(1, 1, 123456));
                    gcBonusList.add(gcBonusData(1, 1, 123457));
                    gcBonusList.add(gcBonusData(10, 2, 123458));
                    gcBonusList.add(gcBonusData(25, 5, 123459));
                    gcBonusList.add(gcBonusData(50, 5, 123460));
                    gcBonusList.add(gcBonusData(100, 3, 123461));

                    Events.fire(new GoldenChipsV2UpdateEvent(gcBonusList));
                } else {
                    Events.fire(new GoldenChipsUpdateEvent(new HashMap<Long, Integer>() {{
                        put(1L, 1);
                        put(10L, 2);
                        put(25L, 5);
                        put(50L, 5);
                        put(100L, 3);
                        put(200L, 10);
                    }}));
                }
            }
        });
        addButton("Empty GC\nUpdate", new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent actionEvent) {
                Debug.hide();
                Logger.debug("[BjCheatSection] Empty GC Update");
                // Fires the V2 event with no entries, whatever the deduction setting, unlike GC
                // Update.
                Events.fire(new GoldenChipsV2UpdateEvent(new ArrayList<List<Long>>()));
            }
        });
        addButton("GC Info", new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                Debug.hide();
                Events.fire(new GoldenChipsInfoEvent());
            }
        });
    }

    /**
     * Builds one V2 entry. Each number's meaning comes from its position, so the order value,
     * amount, bonus id must be kept.
     */
    protected List<Long> gcBonusData(final long value, final long amount, final long bonusId){
        return new ArrayList<Long>(){{
            add(value);
            add(amount);
            add(bonusId);
        }};
    }

    protected Label createInstructionLabel() {
        Label label = new Label();
        // Wrapping is turned on and the maximum width is left unbounded so the long instruction
        // text can break across lines.
        label.setNowrap(false);
        label.setMaxWidth(Float.MAX_VALUE);
        label.setTextFormat(DebugUI.LIGHT_20);
        label.setText("Enter deal results sequence and press 'Spin' or 'Apply', otherwise sequence will not be saved");
        return label;
    }

    protected HBox createSequenceControlRow() {
        // Fire submits with spin true, Add with spin false, and Clear only empties the field
        // without telling the listener.
        HBox panel = createCheatPanel();
        panel.addChildren(new Widget[]{
                createActionButton("Fire", new Handler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        startSequence();
                    }
                }),
                createActionButton("Add", new Handler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        applySequence();
                    }
                }),
                createActionButton("Clear", new Handler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        clearSequence();
                    }
                })
        });
        return panel;
    }

    protected HBox createCheatPanel() {
        HBox panel = new HBox();
        panel.setPadding(new Insets(0, 0, 10, 0));
        panel.setSpacing(10);
        return panel;
    }

    /**
     * Sends the field text as it is, with no validation, and with spin true.
     */
    protected void startSequence() {
        String text = sequenceField.getText();
        listener.applyCheats(text, true);
    }

    /**
     * Called from the card picker. Focus is dropped from the field before its text is replaced,
     * and the text read back from the field is sent with spin false.
     */
    protected void applyCards(List<Card> cards) {
        sequenceField._setFocused(false);
        sequenceField.setText(convertCardsToCheat(cards));
        listener.applyCheats(sequenceField.getText(), false);
    }

    /**
     * Same as startSequence but with spin false.
     */
    protected void applySequence() {
        String text = sequenceField.getText();
        listener.applyCheats(text, false);
    }

    protected void clearSequence() {
        sequenceField.setText("");
    }

    /**
     * Public hook for adding a named cheat button. Pressing it only appends the fragment to the
     * field, and nothing is sent until Fire or Add.
     */
    public void addCheat(String title, final String cheat) {
        addButton(title, new Handler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                appendSequence(cheat);
            }
        });
    }

    /**
     * Joins with a comma and a space when the field already has text, so "A" plus "B" gives "A,
     * B". A null or empty field just takes the fragment.
     */
    protected void appendSequence(String append) {
        String sequence = sequenceField.getText();
        sequenceField.setText((sequence != null && !sequence.isEmpty() ? sequence + ", " : "") + append);
    }

    /**
     * Purple-background button used in the sequence row.
     */
    protected Button createActionButton(String text, Handler<ActionEvent> handler) {
        Button fire = CheatSection.createButton(text, DebugUI.BG_PURPLE);
        fire.setOnAction(handler);
        return fire;
    }

    /**
     * Writes each card as its suit label followed by its rank label, comma-separated with no
     * spaces and no trailing comma. An empty list gives an empty string.
     */
    protected String convertCardsToCheat(List<Card> cards) {
        StringBuilder sb = new StringBuilder();
        for (Card card : cards) {
            if (sb.length() != 0) {
                sb.append(',');
            }
            sb.append(card.getSuit().getLabel())
                    .append(card.getRank().getLabel());
        }
        return sb.toString();
    }

    /**
     * Walks ranks in enum declaration order, and for each rank every suit and every deck,
     * appending suit label, rank label and a comma, so the result ends with a comma. The limit is
     * checked only before each new rank, so whole ranks are added: with, say, 4 suits and 8 decks
     * each rank adds 32 cards, and a limit of 55 stops after 64. If decksCount is 0, nothing is
     * appended and the result is empty.
     */
    protected String generateLowRankCardsCheat(final int limit) {
        final StringBuilder sb = new StringBuilder();
        int cardsCount = 0;
        for (int rankOrdinal = 0; cardsCount < limit && rankOrdinal < Card.Rank.values().length; rankOrdinal++) {
            Card.Rank rank = Card.Rank.values()[rankOrdinal];
            for (int suitOrdinal = 0; suitOrdinal < Card.Suit.values().length; suitOrdinal++) {
                Card.Suit suit = Card.Suit.values()[suitOrdinal];
                for (int deck = 0; deck < decksCount; deck++) {
                    sb.append(suit.getLabel());
                    sb.append(rank.getLabel());
                    sb.append(',');
                    cardsCount++;
                }
            }
        }
        return sb.toString();
    }

    /**
     * Callback that takes a sequence string and whether to spin. Fire and the all-hands button
     * pass true, while Add and the card picker pass false.
     */
    public interface Listener {

        void applyCheats(String sequence, boolean spin);

    }

}
