package com.bralevo.middle.jackpot;

import android.util.SparseArray;

import com.bralevo.unified.commons.model.GameInfo;

import io.reactivex.Observable;

public interface JackpotManager {

	Observable<String> getSimpleGameJackpotObservable(GameInfo productId);

	/**
	 * Method start jackpot provider
	 */
	void onStart();

	/**
	 * One jackpot snapshot. The values array is keyed by coin size, or by level for redesign
	 * jackpots.
	 */
	class JackpotInfo {
		/**
		 * Fixed when the object is created. It serves as the start time for the simulated growth
		 * in calculateFakeJackpotIncrease.
		 */
		final long timeStamp = System.currentTimeMillis();
		String jackpotId;
		SparseArray<Long> values;
		int step;

		/**
		 * get id of jackpot
		 *
		 * @return jackpot id
		 */
		public String getJackpotId() {
			return jackpotId;
		}

		/**
		 * Get values of jackpot
		 *
		 * @return sparse array of jackpot values by coin size as a index
		 */
		public SparseArray<Long> getValues() {
			return values;
		}

		public JackpotInfo() {
			values = new SparseArray<>();
		}

		/**
		 * Elapsed time is truncated to whole seconds. For example, original 1000, increase 5 and
		 * 12.9 s elapsed gives 1000 + 5 × 12 = 1060. A future mTime gives a value below the
		 * original.
		 */
		public static double calculateFakeJackpotIncrease(double originalValue, double increasingValue, long mTime) {
			long currentTime = System.currentTimeMillis();
			long diff = (currentTime - mTime);
			long sec = diff / 1000;
			return originalValue + increasingValue *  sec;
		}

		public long getTimeStamp() {
			return timeStamp;
		}

		public void setJackpotId(String jackpotId) {
			this.jackpotId = jackpotId;
		}

		public void setValues(SparseArray<Long> values) {
			this.values = values;
		}

		public int getStep() {
			return step;
		}

		public void setStep(int step) {
			this.step = step;
		}
	}


}
