package com.bralevo.unified.dialogs.spain;

import com.bralevo.unified.commons.dialogs.spain.SpainDialogs;

/**
 * The lobby's Spanish regulation dialogs. The contract declares none yet.
 */
public class SpainDialogsImpl implements SpainDialogs {
}
