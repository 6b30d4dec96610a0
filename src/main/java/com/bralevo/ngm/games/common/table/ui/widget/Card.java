/*
 * Holds a suit and a rank that never change; each enum maps its constants to short labels, which
 * getLabel returns.
 */
package com.bralevo.ngm.games.common.table.ui.widget;

/**
 * A playing card: suit and rank, each with the label cheats use ("h" + "10").
 */
public class Card {

    public enum Suit {
        CLUBS("c"), DIAMONDS("d"), HEARTS("h"), SPADES("s");

        private final String label;

        Suit(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    public enum Rank {
        TWO("2"), THREE("3"), FOUR("4"), FIVE("5"), SIX("6"), SEVEN("7"), EIGHT("8"), NINE("9"),
        /**
         * Ranks are declared from TWO up to ACE, so ordinal() grows with rank; TEN is the only
         * label longer than one character.
         */
        TEN("10"), JACK("j"), QUEEN("q"), KING("k"), ACE("a");

        private final String label;

        Rank(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Both fields are final and set once in the constructor.
     */
    private final Suit suit;
    private final Rank rank;

    public Card(Suit suit, Rank rank) {
        this.suit = suit;
        this.rank = rank;
    }

    public Suit getSuit() {
        return suit;
    }

    public Rank getRank() {
        return rank;
    }
}
