/*
 * Mutable holder for Italy session state: a limit fixed at construction, the selected mode,
 * amounts brought and held in game, the free-spin price, regulator codes, currency sign, a balance
 * snapshot, a formatter and a notification flag. Callers fill it through setters and read it back
 * through getters. The only logic is spinsToCoins and Balance's two positive checks.
 */
package com.bralevo.unified.commons.dialogs.italy;

import android.support.annotation.IntDef;

import com.bralevo.casino.common.types.game.response.RegulatorLoginInfo;
import com.bralevo.unified.commons.utils.MoneyFormatter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ItalyModel {

    /**
     * With SOURCE retention, lint can check that ints given to setSelectedMode or returned by
     * getSelectedMode are one of the three constants; nothing checks this at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NO_MODE, REAL_MONEY_MODE, BONUS_MODE})
    public @interface ItalyMode {
    }

    /**
     * NO_MODE is -1, so it never equals either real mode (0 or 1); the constructor starts every
     * model in NO_MODE.
     */
    public static final int NO_MODE = -1;
    public static final int REAL_MONEY_MODE = 0;
    public static final int BONUS_MODE = 1;

    private final long limit;
    @ItalyMode
    private int mode;
    private long brought;
    private long inGameBalance;
    private int fsbPrice;
    private String aamsCode;
    private String ropCode;
    private String ropDate;
    private String currencySign;
    private boolean isNotificationShowed;
    /**
     * Starts as an all-zero Balance, so getBalance returns a non-null object unless setBalance is
     * given null.
     */
    private Balance balance = new Balance(0, 0, 0);
    /**
     * Stays null until setMoneyFormatter is called.
     */
    private MoneyFormatter moneyFormatter;

    public ItalyModel(long limit) {
        this.limit = limit;
        mode = NO_MODE;
    }

    /**
     * Copies all three regulator codes at once and overwrites any values set earlier through the
     * single setters; a null loginInfo throws NullPointerException on the first getter call.
     */
    public void setLoginInfo(RegulatorLoginInfo loginInfo) {
        aamsCode = loginInfo.getAamsCode();
        ropCode = loginInfo.getRopCode();
        ropDate = loginInfo.getRopDate();
    }

    public void setAamsCode(String aamsCode) {
        this.aamsCode = aamsCode;
    }

    public void setRopCode(String ropCode) {
        this.ropCode = ropCode;
    }

    public void setRopDate(String ropDate) {
        this.ropDate = ropDate;
    }

    public void setInGameBalance(long inGameBalance) {
        this.inGameBalance = inGameBalance;
    }

    public long getInGameBalance() {
        return inGameBalance;
    }

    public void setFsbPrice(int fsbPrice) {
        this.fsbPrice = fsbPrice;
    }

    public int getFsbPrice() {
        return fsbPrice;
    }

    public void setCurrencySign(String currencySign) {
        this.currencySign = currencySign;
    }

    public String getCurrencySign() {
        return currencySign;
    }

    public long getBrought() {
        return brought;
    }

    public long getLimit() {
        return limit;
    }

    public String getAamsCode() {
        return aamsCode;
    }

    public String getRopCode() {
        return ropCode;
    }

    public String getRopDate() {
        return ropDate;
    }

    public void setBrought(long brought) {
        this.brought = brought;
    }

    /**
     * The int fsbPrice is widened to long before multiplying, so the product is computed in long
     * arithmetic; for example a price of 20 and 15 free spins give 300.
     */
    public long spinsToCoins(long freeSpins) {
        return fsbPrice * freeSpins;
    }

    @ItalyMode
    public int getSelectedMode() {
        return mode;
    }

    public void setSelectedMode(@ItalyMode int mode) {
        this.mode = mode;
    }

    public void setBalance(Balance balance) {
        this.balance = balance;
    }

    public Balance getBalance() {
        return balance;
    }

    /**
     * Reads the same field that setNotificationShowed writes, although the getter and setter have
     * different names.
     */
    public boolean isChangeModeNotificationShowed() {
        return isNotificationShowed;
    }

    public void setNotificationShowed(boolean isNotificationShowed) {
        this.isNotificationShowed = isNotificationShowed;
    }

    public MoneyFormatter getMoneyFormatter() {
        return moneyFormatter;
    }

    public void setMoneyFormatter(MoneyFormatter moneyFormatter) {
        this.moneyFormatter = moneyFormatter;
    }

    public static class Balance {
        public final long realMoneyBalance;
        public final long gameBonusBalance;
        public final long freeSpins;

        public Balance(long realMoneyBalance, long gameBonusBalance, long freeSpins) {
            this.realMoneyBalance = realMoneyBalance;
            this.gameBonusBalance = gameBonusBalance;
            this.freeSpins = freeSpins;
        }

        /**
         * Uses a strict greater-than test, so a count of 0 or a negative count returns false;
         * hasGameBonuses follows the same rule for gameBonusBalance.
         */
        public boolean hasFreeSpins() {
            return freeSpins > 0;
        }

        public boolean hasGameBonuses() {
            return gameBonusBalance > 0;
        }

        @Override
        public String toString() {
            return "Balance{" +
                    "gameBonusBalance=" + gameBonusBalance +
                    ", freeSpins=" + freeSpins +
                    ", realMoneyBalance=" + realMoneyBalance +
                    '}';
        }

    }
}
