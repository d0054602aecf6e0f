/*
 * Treats a GridLayout as a square board of columns × columns cells in row-major child order, where
 * each cell holds a type code whose sides are tested through ConnectEntity. generate builds a
 * board as a list of codes: it marks some cells empty (0) and the rest unfilled (-1). It then
 * walks the cells in order and replaces each -1 with a code from findAnEntity that agrees with
 * placed neighbours and points only into cells that can answer. isConnected checks a laid-out
 * board for unmatched sides, and getEntities collects each cell's entity.
 */
package net.selvovex.relax.connecter.view.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView

import androidx.gridlayout.widget.GridLayout
import androidx.navigation.NavController

import java.net.URL
import java.util.concurrent.Executors

import kotlin.random.Random

import net.selvovex.relax.connecter.view.views.ConnectEntity
import net.selvovex.relax.connecter.view.views.IConnectView

/**
 * True only when at least one non-empty cell was checked and no side meets the board edge or a
 * neighbour lacking the facing side; a child that is not an IConnectView, or a board of only empty
 * cells, gives false.
 */
fun GridLayout.isConnected(columns: Int): Boolean {
    var allConnected = false
    for (i in 0 until childCount) {
        if (getChildAt(i) !is IConnectView) {
            return false
        }
        val childConnect = getChildAt(i) as IConnectView
        val number = childConnect.getCurrentType()
        if (number == 0) {
            //empty cell, nothing to check
            continue
        }
        if (ConnectEntity.hasLeft(number)) {
            if (i % columns == 0) {
                return false // has left but at first column
            }
            val leftNumber = (getChildAt(i - 1) as IConnectView).getCurrentType()
            if (!ConnectEntity.hasRight(leftNumber)) {
                return false // left not has right
            }
        }
        if (ConnectEntity.hasTop(number)) {
            if (i / columns < 1) {
                return false // has top but at first row
            }
            val topNumber = (getChildAt(i - columns) as IConnectView).getCurrentType()
            if (!ConnectEntity.hasBottom(topNumber)) {
                return false // top not has bottom
            }
        }
        if (ConnectEntity.hasRight(number)) {
            if ((i + 1) % columns == 0) {
                return false // has right but at last column
            }
            val rightNumber = (getChildAt(i + 1) as IConnectView).getCurrentType()
            if (!ConnectEntity.hasLeft(rightNumber)) {
                return false // right not has left
            }
        }
        if (ConnectEntity.hasBottom(number)) {
            // On a square board this means i is in the last row: for columns 4, i 13 gives 16 - 13
            // = 3, which is at most 4.
            if ((columns * columns - i) <= columns) {
                return false // has bottom but at last row
            }
            val bottomNumber = (getChildAt(i + columns) as IConnectView).getCurrentType()
            if (!ConnectEntity.hasTop(bottomNumber)) {
                return false // bottom not has top
            }
        }
        allConnected = true
    }
    return allConnected
}

/**
 * Keeps child order, skipping children that are not IConnectView and cells whose toEntity returns
 * null.
 */
fun GridLayout.getEntities(): List<ConnectEntity> {
    val entities: MutableList<ConnectEntity> = mutableListOf()
    for (i in 0 until childCount) {
        if (getChildAt(i) !is IConnectView) {
            continue
        }
        val childConnect = getChildAt(i) as IConnectView
        childConnect.toEntity()?.let {
            entities.add(it)
        }
    }
    return entities
}

/**
 * Sets the visibility on the group and its direct children only; deeper descendants are untouched,
 * and a null group does nothing.
 */
fun ViewGroup?.changeChildrenVisibility(visibility: Int) {
    this?.let {
        it.visibility = visibility
        for (i in 0 until it.childCount) {
            val view = it.getChildAt(i)
            view?.let { v ->
                v.visibility = visibility
            }
        }
    }
}

/**
 * Two-argument form of the extension above, with the same effect.
 */
@JvmName("changeGroupChildrenVisibility")
fun changeChildrenVisibility(group: ViewGroup?, visibility: Int) = group.changeChildrenVisibility(visibility)

fun Context?.generate(
    columns: Int,
    nothingCount: Int,
    maxCross: Int = 1,
    randomNoHead: Int = 4,
    random: Random = Random
): List<Int> {
    // Example: columns 3 and nothingCount 2 give nine slots, two 0 and seven -1, shuffled so the
    // empty cells land at random positions; a nothingCount of count or more leaves the board
    // empty.
    val items = mutableListOf<Int>()
    val count = columns * columns
    for (i in 0 until count) {
        if (i < nothingCount) {
            items.add(0)
        } else {
            items.add(-1)
        }
    }
    items.shuffle(random)

    //list including heads
    val fullList = mutableListOf<Int>()
    fullList.addAll(ConnectEntity.generateCornerList())
    fullList.addAll(ConnectEntity.generateHeadList())
    fullList.addAll(ConnectEntity.generateLineList())
    fullList.addAll(ConnectEntity.generateTList())
    fullList.add(ConnectEntity.CROSS)

    //list for no head
    val fullListWithOutHead = mutableListOf<Int>()
    fullListWithOutHead.addAll(ConnectEntity.generateCornerList())
    fullListWithOutHead.addAll(ConnectEntity.generateLineList())
    fullListWithOutHead.addAll(ConnectEntity.generateTList())
    fullListWithOutHead.add(ConnectEntity.CROSS)

    //whether the previous cell was picked from the head list
    var useHeadList = false
    var crossCount = 0

    for (i in items.indices) {
        if (items[i] != 0) {

            // Both lists are reshuffled before every pick because findAnEntity returns the first
            // match, so list order is what makes the choice random.
            fullListWithOutHead.shuffle(random)
            fullList.shuffle(random)

            // With columns 4, i 7 gives 7 % 4 = 3 and (7 + 1) % 4 = 0, so the cell is on the right
            // edge, while count - i = 9 exceeds 4, so it is not on the bottom.
            val atLeftSide = i % columns == 0
            val atTopSide = i / columns < 1
            val atRightSide = (i + 1) % columns == 0
            val atBottomSide = (count - i) <= columns

            // A side is required only where the neighbour's current code has the side facing this
            // cell.
            val leftHasRight = if (atLeftSide) false else ConnectEntity.hasRight(items[i - 1])
            val topHasBottom = if (atTopSide) false else ConnectEntity.hasBottom(items[i - columns])
            val rightHasLeft = if (atRightSide) false else ConnectEntity.hasLeft(items[i + 1])
            val bottomHasTop = if (atBottomSide) false else ConnectEntity.hasTop(items[i + columns])

            // A side may point toward an unfilled (-1) neighbour, never toward an empty (0) cell
            // or the edge, and toward a placed neighbour only when it has the facing side.
            val canHaveTop =
                if (atTopSide) false else if (items[i - columns] == -1) true else if (items[i - columns] == 0) false else ConnectEntity.hasBottom(
                    items[i - columns]
                )
            val canHaveRight =
                if (atRightSide) false else if (items[i + 1] == -1) true else if (items[i + 1] == 0) false else ConnectEntity.hasLeft(
                    items[i + 1]
                )
            val canHaveBottom =
                if (atBottomSide) false else if (items[i + columns] == -1) true else if (items[i + columns] == 0) false else ConnectEntity.hasTop(
                    items[i + columns]
                )
            val canHaveLeft =
                if (atLeftSide) false else if (items[i - 1] == -1) true else if (items[i - 1] == 0) false else ConnectEntity.hasRight(
                    items[i - 1]
                )

            val canBeCross = crossCount < maxCross

            // The head list is used only when the previous filled cell did not use it and
            // nextInt(randomNoHead) returns 0, a 1 in 4 chance with the default; randomNoHead must
            // be positive.
            val connection = if (useHeadList || random.nextInt(randomNoHead) != 0) {
                useHeadList = false
                findAnEntity(
                    fullListWithOutHead,
                    topHasBottom,
                    rightHasLeft,
                    bottomHasTop,
                    leftHasRight,
                    canHaveTop,
                    canHaveRight,
                    canHaveBottom,
                    canHaveLeft,
                    canBeCross
                )
            } else {
                useHeadList = true
                findAnEntity(
                    fullList,
                    topHasBottom,
                    rightHasLeft,
                    bottomHasTop,
                    leftHasRight,
                    canHaveTop,
                    canHaveRight,
                    canHaveBottom,
                    canHaveLeft,
                    canBeCross
                )
            }
            // When the chosen list has no fit the full list is searched; if that also fails the
            // cell keeps -1, so the returned list can contain -1.
            val finalConnection = if (connection == -1) findAnEntity(
                fullList,
                topHasBottom,
                rightHasLeft,
                bottomHasTop,
                leftHasRight,
                canHaveTop,
                canHaveRight,
                canHaveBottom,
                canHaveLeft,
                canBeCross
            ) else connection

            if (finalConnection == ConnectEntity.CROSS) {
                crossCount++
            }
            items[i] = finalConnection

        }
    }
    return items
}

/**
 * Returns the first code in list order whose every side is present only where allowed and absent
 * only where not required, or -1 when none fits.
 */
private fun findAnEntity(
    all: List<Int>,
    mustHaveTop: Boolean,
    mustHaveRight: Boolean,
    mustHaveBottom: Boolean,
    mustHaveLeft: Boolean,
    canHaveTop: Boolean,
    canHaveRight: Boolean,
    canHaveBottom: Boolean,
    canHaveLeft: Boolean,
    canBeCross: Boolean
): Int {
    for (e in all) {
        val hasTop = ConnectEntity.hasTop(e)
        if (if (hasTop) !canHaveTop else mustHaveTop) {
            continue
        }

        val hasBottom = ConnectEntity.hasBottom(e)
        if (if (hasBottom) !canHaveBottom else mustHaveBottom) {
            continue
        }

        val hasLeft = ConnectEntity.hasLeft(e)
        if (if (hasLeft) !canHaveLeft else mustHaveLeft) {
            continue
        }

        val hasRight = ConnectEntity.hasRight(e)
        if (if (hasRight) !canHaveRight else mustHaveRight) {
            continue
        }

        //over the cross limit a cross only fits where all four sides must connect
        if (!canBeCross && e == ConnectEntity.CROSS && !(mustHaveTop && mustHaveBottom && mustHaveLeft && mustHaveRight)) {
            continue
        }
        return e
    }
    return -1
}

/**
 * Any Throwable from navigate, such as an action not valid from the current destination, is
 * swallowed, so the call then does nothing.
 */
fun NavController.safeNavigate(action: Int) {
    try {
        navigate(action)
    } catch (t: Throwable) {
    }
}

/**
 * Each call makes its own single-thread executor, shut down after its one task. Download and
 * decoding run off the main thread and the bitmap is set on the main looper. A bad URL or network error only prints a stack trace.
 */
fun ImageView.loadImageFromUrl(imageUrl: String?) {
    val bitmapExecutor = Executors.newSingleThreadExecutor()
    val handler = Handler(Looper.getMainLooper())
    var image: Bitmap? = null

    bitmapExecutor.execute {
        try {
            URL(imageUrl).openStream().use { stream ->
                image = BitmapFactory.decodeStream(stream)
            }
            // decodeStream returns null for data it cannot decode, in which case the view's bitmap
            // is cleared.
            handler.post {
                setImageBitmap(image)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    // shutdown lets the queued download finish and then lets the thread end, so no executor
    // outlives the task.
    bitmapExecutor.shutdown()
}
