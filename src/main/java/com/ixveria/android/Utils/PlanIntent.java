package com.ixveria.android.Utils;

import android.content.Intent;

import java.util.ArrayList;

/**
 * This is a data class holding a shared list of plan Intents
 */
public class PlanIntent {
    /**
     * Static and shared by every user of this class in the process.
     */
    public static ArrayList<Intent> m_datas = new ArrayList<>();
}
