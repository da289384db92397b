package com.zendanor.dmaudysseylibrary;

/**
 * Type of Filter Setting Slot.
 *
 */

public enum FilterSlotType {
    /** Reference. */
    eMeqFilterSlot_Ref,
    /** Flat. */
    eMeqFilterSlot_Flat,
    /** The one not Reference nor Flat. */
    eMeqFilterSlot_Num
}
