/*
 * Declares reading all scene rules, clearing the table and storing new rules.
 */
package com.oplus.smartsidebar.permanent.repository.database

/**
 * Data access for scene_rule, the scenes of the scene rules; SceneRuleDaoImpl runs the
 * statements.
 */
interface SceneRuleDao {
    fun getAll(): List<SceneRule>

    fun deleteAll()

    /** Inserts the rules, replacing those with the same id. */
    fun insertAll(rules: List<SceneRule>?)
}
