package net.selvovex.relax.connecter.view.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A layout that arranges its children in a square grid of {@link #setSize(int)}
 * rows and columns. Children are taken row by row and each one is measured
 * exactly to the size of its cell less its margins.
 * <p>
 * The grid is as large as the smaller of the available width and height
 * (minus padding), and is centered inside the layout.
 */
public class SquareGridLayout extends ViewGroup {

  /**
   * The number of rows or columns in this square grid (same number is used).
   */
  private int mSize = 1;

  /**
   * The side length of the whole square grid, excluding padding,
   * retrieved after measuring this layout.
   */
  private int mSquareDimensions;

  /**
   * Instantiates a new square grid.
   * <br>
   * The size defaults to 1 (one) and can be changed using {@link #setSize(int)}.
   *
   * @param context the context
   */
  public SquareGridLayout(Context context) {
    super(context);
  }

  public SquareGridLayout(Context ctx, AttributeSet attrs) {
    super(ctx, attrs);
  }

  /**
   * Sets the size of the square grid. The size is the number of columns AND rows.
   * <br>
   * Calls requestLayout() only if the new value differs from the current value.
   *
   * @param size the size that is >= 1
   * @throws IllegalArgumentException if size is less than 1
   */
  public void setSize(int size) {
    // Zero would divide by zero in the cell arithmetic of onMeasure and onLayout.
    if (size < 1) {
      throw new IllegalArgumentException("size must be positive");
    }
    // An equal size skips requestLayout, so repeated calls with the same value cause no layout
    // pass.
    if (mSize != size) {
      mSize = size;
      requestLayout();
    }
  }

  /**
   * Measures the children so each one fills exactly one cell of the grid,
   * and sets the measured dimension of this layout.
   *
   * @throws IllegalArgumentException if neither axis is constrained
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Get the MeasureSpec mode for each of the constraints
    final int widthMeasureSpecMode = MeasureSpec.getMode(widthMeasureSpec);
    final int heightMeasureSpecMode = MeasureSpec.getMode(heightMeasureSpec);

    final int dimensionWidth = MeasureSpec.getSize(widthMeasureSpec);
    final int dimensionHeight = MeasureSpec.getSize(heightMeasureSpec);

    final int paddingWidth = getPaddingLeft() + getPaddingRight();
    final int paddingHeight = getPaddingTop() + getPaddingBottom();

    int dimension;

    // With both axes unspecified there is no bound to take the square side from.
    if (widthMeasureSpecMode == MeasureSpec.UNSPECIFIED && heightMeasureSpecMode == MeasureSpec.UNSPECIFIED) {
      // At least one dimension has to be fully determined for this kind of layout manager
      throw new IllegalArgumentException("Layout must be constrained on at least one axis");
    } else if (widthMeasureSpecMode == MeasureSpec.UNSPECIFIED) {
      // only the height is constrained
      dimension = dimensionHeight - paddingHeight;
    } else if (heightMeasureSpecMode == MeasureSpec.UNSPECIFIED) {
      // only the width is constrained
      dimension = dimensionWidth - paddingWidth;
    } else {
      // final decision of the dimension of this square layout manager
      dimension = Math.min(dimensionWidth - paddingWidth, dimensionHeight - paddingHeight);
    }
    // cell sizes given to the children must not be negative
    final int childDimension = Math.max(dimension, 0);

    // The grid holds mSize squared cells, and children past that index are neither measured nor
    // laid out.
    final int sizeOfGrid = mSize;

    // iterate through each of the children, row by row, to measure them
    for (int i = 0; i < sizeOfGrid; i++) {
      for (int j = 0; j < sizeOfGrid; j++) {
        // find child view
        final View child = this.getChildAt(i * sizeOfGrid + j);
        // Children fill cells in index order, so a missing child means every later cell is empty
        // too. The break ends only this row, and each later row stops on its first lookup.
        if (child == null) {
          break;
        }

        // each child gets exactly the size of its cell less its margins, as onLayout places it
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        int wSpec = MeasureSpec.makeMeasureSpec(Math.max((childDimension + j) / sizeOfGrid - lp.leftMargin - lp.rightMargin, 0), MeasureSpec.EXACTLY);
        int hSpec = MeasureSpec.makeMeasureSpec(Math.max((childDimension + i) / sizeOfGrid - lp.topMargin - lp.bottomMargin, 0), MeasureSpec.EXACTLY);

        // Measure the child
        child.measure(wSpec, hSpec);
      }
    }

    // The final result:
    //   width -> the size given exactly by the parent,
    //            otherwise the calculated dimension plus the padding width
    //   height -> the size given exactly by the parent,
    //            otherwise the calculated dimension plus the padding height

    final int finalWidth =
        widthMeasureSpecMode == MeasureSpec.EXACTLY ? dimensionWidth : dimension + paddingWidth;
    // Under AT_MOST or UNSPECIFIED, the layout shrinks on that axis to the square plus padding.
    final int finalHeight =
        heightMeasureSpecMode == MeasureSpec.EXACTLY ? dimensionHeight : dimension + paddingHeight;

    setMeasuredDimension(finalWidth, finalHeight);
    // onLayout reads this side, so it reflects the latest measure pass.
    mSquareDimensions = dimension;
  }

  @Override
  protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
    // Other params are converted by generateLayoutParams(LayoutParams) when the child is added.
    return p instanceof ViewGroup.MarginLayoutParams;
  }

  @Override
  protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
    // All three factories return MarginLayoutParams because onMeasure and onLayout read margins,
    // and their casts need this type.
    return new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }

  @Override
  protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
    return new ViewGroup.MarginLayoutParams(p);
  }

  @Override
  public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new ViewGroup.MarginLayoutParams(getContext(), attrs);
  }

  /**
   * Positions each child in its cell of the grid, with the grid centered
   * inside the padded area of this layout. Stops at the first missing child.
   */
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Laying out the child views
    final int dimension = mSquareDimensions;

    final int paddingLeft = getPaddingLeft();
    final int paddingTop = getPaddingTop();
    final int paddingRight = getPaddingRight();
    final int paddingBottom = getPaddingBottom();

    // Centers the square in the padded area. A width of 120 with no padding and a side of 100
    // gives a left edge of 10, and gridTop does the same vertically.
    final int gridLeft = paddingLeft + ((right - paddingRight) - left - paddingLeft - dimension) / 2;
    final int gridTop = paddingTop + ((bottom - paddingBottom) - top - paddingTop - dimension) / 2;
    final int sizeOfGrid = mSize;

    // iterate through the children once again to place each one in its cell
    for (int i = 0; i < sizeOfGrid; i++) {
      for (int j = 0; j < sizeOfGrid; j++) {
        // find child view
        final View child = this.getChildAt(i * mSize + j);
        // Returns rather than breaks, since every later index is missing as well.
        if (child == null) {
          return;
        }
        final ViewGroup.MarginLayoutParams lp =
            (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        // Edges come from cumulative products, so adjacent cells share a boundary with no gap or
        // overlap. With a side of 10 and 3 cells the edges are 0, 3, 6 and 10.
        final int cellLeft = gridLeft + (dimension * j) / sizeOfGrid;
        // Margins are taken inside the cell, shrinking the child rather than moving its
        // neighbours.
        final int childLeft = cellLeft + lp.leftMargin;

        // Now set the top and bottom sides of the child
        final int cellTop = gridTop + (dimension * i) / sizeOfGrid;
        final int childTop = cellTop + lp.topMargin;

        final int cellRight = gridLeft + (dimension * (j + 1)) / sizeOfGrid;
        final int childRight = cellRight - lp.rightMargin;

        final int cellBottom = gridTop + (dimension * (i + 1)) / sizeOfGrid;
        final int childBottom = cellBottom - lp.bottomMargin;

        child.layout(childLeft, childTop, childRight, childBottom);
      }
    }
  }
}
