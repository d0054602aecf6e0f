/*
 * Describes one grid cell of a pipe-style connection puzzle: its allowed piece type codes, the
 * correct type and a start index. The companion object defines the type codes and the drawables
 * for the enabled and disabled states. It also maps drawables back to types, gives per-side
 * connection tests, and groups codes of the same shape. Every lookup is keyed by the Int codes 0
 * to 15, so the maps and predicates must stay in step with the constants.
 */
package net.selvovex.relax.connecter.view.views

import net.selvovex.relax.connecter.R

/**
 * All properties are mutable vars. Because of the init block, constructing with the defaults
 * yields types = [0], the NOTHING code.
 */
data class ConnectEntity(var types: List<Int>? = null, var correctType: Int = 0, var firstIndex: Int = -1) {

    init {
        // Without candidate types, the correct type is the only one
        if (types == null || types!!.isEmpty()) {
            // Example: ConnectEntity(correctType = CROSS) ends with types = [7]. This holds only
            // right after construction, because types can later be set back to null.
            types = listOf(correctType)
        }
    }

    companion object {

        const val FORCED_ENABLED_POS = -999

        /**
         * NOTHING is code 0, and the other codes run without gaps from 1 to 15.
         */
        const val NOTHING = 0
        const val LINE_1 = 1
        const val LINE_2 = 2

        const val CORNER_1 = 3
        const val CORNER_2 = 4
        const val CORNER_3 = 5
        const val CORNER_4 = 6

        const val CROSS = 7

        const val T_1 = 8
        const val T_2 = 9
        const val T_3 = 10
        const val T_4 = 11

        const val HEAD_1 = 12
        const val HEAD_2 = 13
        const val HEAD_3 = 14
        const val HEAD_4 = 15

        fun generateCornerList() = listOf(CORNER_1, CORNER_2, CORNER_3, CORNER_4)

        fun generateLineList() = listOf(LINE_1, LINE_2)

        fun generateTList() = listOf(T_1, T_2, T_3, T_4)

        fun generateHeadList() = listOf(HEAD_1, HEAD_2, HEAD_3, HEAD_4)

        /**
         * NOTHING maps to 0 rather than to a drawable, and Android never issues 0 as a resource
         * id, so callers get 0 for an empty cell.
         */
        val enabledMap = mapOf(
                LINE_1 to R.drawable.ic_infinity_item1_1_enabled,
                LINE_2 to R.drawable.ic_infinity_item1_2_enabled,
                CORNER_1 to R.drawable.ic_infinity_item2_1_enabled,
                CORNER_2 to R.drawable.ic_infinity_item2_2_enabled,
                CORNER_3 to R.drawable.ic_infinity_item2_3_enabled,
                CORNER_4 to R.drawable.ic_infinity_item2_4_enabled,
                CROSS to R.drawable.ic_infinity_item3_1_enabled,
                T_1 to R.drawable.ic_infinity_item4_1_enabled,
                T_2 to R.drawable.ic_infinity_item4_2_enabled,
                T_3 to R.drawable.ic_infinity_item4_3_enabled,
                T_4 to R.drawable.ic_infinity_item4_4_enabled,
                HEAD_1 to R.drawable.ic_infinity_item5_1_enabled,
                HEAD_2 to R.drawable.ic_infinity_item5_2_enabled,
                HEAD_3 to R.drawable.ic_infinity_item5_3_enabled,
                HEAD_4 to R.drawable.ic_infinity_item5_4_enabled,
                NOTHING to NOTHING
        )

        /**
         * Has the same keys as enabledMap, so either map can be chosen by state with the same
         * code.
         */
        val disabledMap = mapOf(
                LINE_1 to R.drawable.ic_infinity_item1_1_disabled,
                LINE_2 to R.drawable.ic_infinity_item1_2_disabled,
                CORNER_1 to R.drawable.ic_infinity_item2_1_disabled,
                CORNER_2 to R.drawable.ic_infinity_item2_2_disabled,
                CORNER_3 to R.drawable.ic_infinity_item2_3_disabled,
                CORNER_4 to R.drawable.ic_infinity_item2_4_disabled,
                CROSS to R.drawable.ic_infinity_item3_1_disabled,
                T_1 to R.drawable.ic_infinity_item4_1_disabled,
                T_2 to R.drawable.ic_infinity_item4_2_disabled,
                T_3 to R.drawable.ic_infinity_item4_3_disabled,
                T_4 to R.drawable.ic_infinity_item4_4_disabled,
                HEAD_1 to R.drawable.ic_infinity_item5_1_disabled,
                HEAD_2 to R.drawable.ic_infinity_item5_2_disabled,
                HEAD_3 to R.drawable.ic_infinity_item5_3_disabled,
                HEAD_4 to R.drawable.ic_infinity_item5_4_disabled,
                NOTHING to NOTHING
        )
        /**
         * Merges the drawables of both states, so a cell's image gives back its type whether it is
         * enabled or disabled. This works because generated resource ids are distinct, so no key
         * clashes.
         */
        val imageToTypeMap = mapOf(
                R.drawable.ic_infinity_item1_1_enabled to LINE_1,
                R.drawable.ic_infinity_item1_2_enabled to LINE_2,
                R.drawable.ic_infinity_item2_1_enabled to CORNER_1,
                R.drawable.ic_infinity_item2_2_enabled to CORNER_2,
                R.drawable.ic_infinity_item2_3_enabled to CORNER_3,
                R.drawable.ic_infinity_item2_4_enabled to CORNER_4,
                R.drawable.ic_infinity_item3_1_enabled to CROSS,
                R.drawable.ic_infinity_item4_1_enabled to T_1,
                R.drawable.ic_infinity_item4_2_enabled to T_2,
                R.drawable.ic_infinity_item4_3_enabled to T_3,
                R.drawable.ic_infinity_item4_4_enabled to T_4,
                R.drawable.ic_infinity_item5_1_enabled to HEAD_1,
                R.drawable.ic_infinity_item5_2_enabled to HEAD_2,
                R.drawable.ic_infinity_item5_3_enabled to HEAD_3,
                R.drawable.ic_infinity_item5_4_enabled to HEAD_4,
                R.drawable.ic_infinity_item1_1_disabled to LINE_1,
                R.drawable.ic_infinity_item1_2_disabled to LINE_2,
                R.drawable.ic_infinity_item2_1_disabled to CORNER_1,
                R.drawable.ic_infinity_item2_2_disabled to CORNER_2,
                R.drawable.ic_infinity_item2_3_disabled to CORNER_3,
                R.drawable.ic_infinity_item2_4_disabled to CORNER_4,
                R.drawable.ic_infinity_item3_1_disabled to CROSS,
                R.drawable.ic_infinity_item4_1_disabled to T_1,
                R.drawable.ic_infinity_item4_2_disabled to T_2,
                R.drawable.ic_infinity_item4_3_disabled to T_3,
                R.drawable.ic_infinity_item4_4_disabled to T_4,
                R.drawable.ic_infinity_item5_1_disabled to HEAD_1,
                R.drawable.ic_infinity_item5_2_disabled to HEAD_2,
                R.drawable.ic_infinity_item5_3_disabled to HEAD_3,
                R.drawable.ic_infinity_item5_4_disabled to HEAD_4,
                NOTHING to NOTHING
        )

        /**
         * The four side tests together give each code's open sides. LINE_1 opens top and bottom,
         * while LINE_2 opens left and right. CORNER_1 to CORNER_4 open top+right, bottom+right,
         * bottom+left and top+left. T_1 to T_4 lack bottom, left, top and right in turn. HEAD_1 to
         * HEAD_4 open only right, bottom, left and top. CROSS opens all four sides, and NOTHING
         * opens none.
         */
        fun hasTop(type: Int): Boolean {
            return type == LINE_1 || type == CORNER_1 || type == CORNER_4 || type == T_1 || type == T_2 || type == T_4 || type == CROSS || type == HEAD_4
        }

        /**
         * Each side test accepts exactly eight codes. Changing the shape of one code means editing
         * all four tests.
         */
        fun hasBottom(type: Int): Boolean {
            return type == LINE_1 || type == CORNER_2 || type == CORNER_3 || type == T_2 || type == T_3 || type == T_4 || type == CROSS || type == HEAD_2
        }

        fun hasLeft(type: Int): Boolean {
            return type == LINE_2 || type == CORNER_3 || type == CORNER_4 || type == T_1 || type == T_3 || type == T_4 || type == CROSS || type == HEAD_3
        }

        fun hasRight(type: Int): Boolean {
            return type == LINE_2 || type == CORNER_1 || type == CORNER_2 || type == T_1 || type == T_2 || type == T_3|| type == CROSS || type == HEAD_1
        }

        /**
         * Returns every code of the same shape as the given one. For example, CORNER_3 gives [3,
         * 4, 5, 6]. CROSS has no variants, so it yields only itself. NOTHING and any unknown code
         * yield [NOTHING]. Each call builds a new list.
         */
        fun getImagesForType(type: Int): List<Int> = when (type) {
            LINE_1, LINE_2 -> generateLineList()
            CORNER_1, CORNER_2, CORNER_3, CORNER_4 -> generateCornerList()
            CROSS -> listOf(CROSS)
            T_1, T_2, T_3, T_4 -> generateTList()
            HEAD_1, HEAD_2, HEAD_3, HEAD_4 -> generateHeadList()
            else -> listOf(NOTHING)
        }
    }
}
