/*
 * Holds an exam rule string, a single CompatVideoDTO in myCombatList and a list of recommended
 * CompatVideoDTO entries.
 */
package com.gartelor.android.entity;

import java.util.List;

public class CourseSkillInfo {
    private String examRule;

    public String getExamRule() {
        return examRule;
    }

    public CompatVideoDTO getMyCombatList() {
        return myCombatList;
    }

    private CompatVideoDTO myCombatList;
    private List<CompatVideoDTO> recommendCombatList;

    public List<CompatVideoDTO> getRecommendCombatList() {
        return recommendCombatList;
    }
}
