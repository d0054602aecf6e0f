/*
 * Lets the user build a level on a square grid of GenerateConnectView cells, then share it or open
 * it on another screen. Tapping a cell selects it. Tapping a square in the flexbox palette puts
 * that square's image on the selected cell and tells LevelGeneratorViewModel, which can then push
 * a value on refreshGridlayoutConnection; the fragment answers with the grid's isConnected result.
 * The connected state switches each non-empty cell between its enabled and disabled image and
 * gates the done button, which shares the grid's entities as Gson JSON. columnsLiveData rebuilds
 * the grid, and navigatorLiveData navigates away with the same JSON.
 */
package net.selvovex.relax.connecter.view.fragments

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.gridlayout.widget.GridLayout
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.google.android.flexbox.AlignContent
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.google.gson.Gson
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.databinding.LevelGeneratorFragmentBinding
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.view.utils.RLogger
import net.selvovex.relax.connecter.view.utils.RMetrics
import net.selvovex.relax.connecter.view.utils.RUtils
import net.selvovex.relax.connecter.view.utils.getEntities
import net.selvovex.relax.connecter.view.utils.isConnected
import net.selvovex.relax.connecter.view.views.ConnectEntity
import net.selvovex.relax.connecter.view.views.GenerateConnectView
import net.selvovex.relax.connecter.view.views.SquareImageView
import net.selvovex.relax.connecter.viewmodel.LevelGeneratorViewModel
import net.selvovex.relax.connecter.viewmodel.LevelViewModel

class LevelGeneratorFragment : Fragment(), View.OnClickListener {

    companion object {
        fun newInstance() = LevelGeneratorFragment()
    }

    private val levelGeneratorViewModel by viewModels<LevelGeneratorViewModel>()
    private val levelViewModel by viewModels<LevelViewModel>()

    /**
     * Grid cell chosen by the last cell tap, shown with the generated_activated background;
     * palette taps write their image into it, and it stays null until a cell is tapped.
     */
    private var lastGeneratedView: GenerateConnectView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding is not kept, so later code finds views by id instead.
        val binding = DataBindingUtil.inflate<LevelGeneratorFragmentBinding>(inflater, R.layout.level_generator_fragment, container, false)
        binding.levelGeneratorViewModel = levelGeneratorViewModel
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val gridLayout = view.findViewById<GridLayout>(R.id.gridLayout)!!
        // Deciding connectivity needs the grid's views, so the view model sends a value here and
        // the fragment reports the isConnected result back to it.
        levelGeneratorViewModel.refreshGridlayoutConnection.observe(viewLifecycleOwner, Observer {
            if (gridLayout.isConnected(it!!)) {
                levelGeneratorViewModel.onGridLayoutConnected()
            } else {
                levelGeneratorViewModel.onGridLayoutDisconnected()
            }
        })

        levelGeneratorViewModel.columnsLiveData.observe(viewLifecycleOwner, Observer {
            regenerate(it!!)
        })

        // Repaints the whole grid on each change: cells whose type is 0 keep their image, every
        // other cell takes the image mapped to its type in enabledMap or disabledMap, and the done
        // icon, if present, turns green or transparent to match.
        levelGeneratorViewModel.isGridlayoutConnectedLiveData.observe(viewLifecycleOwner, Observer {
            if (it) {
                for (i in 0 until gridLayout.childCount) {
                    val generateView = gridLayout.getChildAt(i) as GenerateConnectView
                    if (generateView.getCurrentType() != 0) {
                        generateView.setImageResource(ConnectEntity.enabledMap[generateView.getCurrentType()]!!)
                    }
                }
                view.findViewById<ImageView?>(R.id.done_imageView)?.setImageResource(R.drawable.ic_done_green)
            } else {
                for (i in 0 until gridLayout.childCount) {
                    val generateView = gridLayout.getChildAt(i) as GenerateConnectView
                    if (generateView.getCurrentType() != 0) {
                        generateView.setImageResource(ConnectEntity.disabledMap[generateView.getCurrentType()]!!)
                    }
                }
                view.findViewById<ImageView?>(R.id.done_imageView)?.setImageResource(R.drawable.ic_done_transparent)
            }
        })

        // The emitted value is ignored; only the event matters, and the next screen receives the
        // grid's entities as JSON under the key levelXml.
        levelGeneratorViewModel.navigatorLiveData.observe(viewLifecycleOwner, Observer {
            val bundle = Bundle().apply {
                putString("levelXml",Gson().toJson(gridLayout.getEntities()))
            }
            findNavController().navigate(R.id.action_levelGeneratorFragment_to_infinityFragment,bundle)
        })

        // Sharing happens only while the grid is reported connected; a null connected value counts
        // as not connected.
        view.findViewById<View?>(R.id.done_imageView)?.setOnClickListener {
            if (RClickUtils.allowClick(50, true) && levelGeneratorViewModel.isGridlayoutConnectedLiveData.value == true) {
                val levelXml = Gson().toJson(gridLayout.getEntities())
                RLogger.v(levelXml)
                RUtils.shareText(activity, levelXml)
            }
        }
        // Palette squares flow in wrapping rows, spread to the edges and centred on both axes.
        val flexboxLayout = view.findViewById<FlexboxLayout>(R.id.flexbox_layout)!!
        flexboxLayout.setFlexDirection(FlexDirection.ROW)
        flexboxLayout.setFlexWrap(FlexWrap.WRAP)
        flexboxLayout.setJustifyContent(JustifyContent.SPACE_BETWEEN)
        flexboxLayout.setAlignContent(AlignContent.CENTER)
        flexboxLayout.setAlignItems(AlignItems.CENTER)

        // Palette of all entity images except the empty one (resource 0)
        createGenerateSquares(ConnectEntity.disabledMap.values.minus(0))

        // Observers fire only once the view's lifecycle is started, after this method returns, so
        // this 3 by 3 grid comes first and a value from columnsLiveData replaces it.
        regenerate(3)
    }

    /**
     * Each image resource becomes one clickable square of the same size with the margin above and
     * below; flexbox_layout is looked up again for every square, so nothing is added when the
     * fragment has no view.
     */
    private fun createGenerateSquares(images: Collection<Int>) {
        val margin = RMetrics.dpToPx(8f)
        val generateSize = computeGenerateSize(margin)

        for (item in images) {
            val square = SquareImageView(requireActivity())
            square.setBackgroundResource(R.drawable.square)
            square.setImageResource(item)
            square.setOnClickListener(this)
            val layoutParams = FlexboxLayout.LayoutParams(generateSize, generateSize).apply {
                setMargins(0, margin, 0, margin)
            }
            view?.findViewById<FlexboxLayout>(R.id.flexbox_layout)?.addView(square, layoutParams)
        }
    }

    /**
     * Splits the screen width across five squares after taking away six margins and one extra gap.
     * Example: width 1080, margin 20, size 16 gives (1080 - 100 - 20 - 16) / 5 = 944 / 5 = 188,
     * with integer division dropping the fraction.
     */
    private fun computeGenerateSize(margin: Int): Int {
        val size = if (activity != null) {
            activity!!.resources.getDimensionPixelSize(R.dimen.margin_quarter)
        } else {
            RMetrics.dpToPx(4f) * 2
        }
        val wm = activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        return (width - margin * 5 - margin - size) / 5
    }

    /**
     * Fills the cleared grid with columns times columns empty cells, so 4 gives a 4 by 4 grid of
     * 16 cells, each with a fresh view id, the shared click listener and the deactivated
     * background.
     */
    private fun regenerate(columns: Int) {
        val gridLayout = view?.findViewById<GridLayout>(R.id.gridLayout)!!
        // The old cells go, so none of them stays selected.
        lastGeneratedView = null
        prepareGridLayout(gridLayout, columns, columns, RMetrics.dpToPx(8f))

        for (i in 0 until (columns * columns)) {
            val button = GenerateConnectView(gridLayout.context)
            val params = createGridLayoutParams(0)
            button.layoutParams = params
            button.setId(View.generateViewId())
            button.setOnClickListener(this)
            button.setBackgroundResource(R.drawable.generated_deactivated)
            gridLayout.addView(button)
        }
    }

    /**
     * Zero width and height with weight 1 in both specs make the grid share its space equally, so
     * all cells end up the same size; the margin goes only on the right and top.
     */
    fun createGridLayoutParams(margin: Int): GridLayout.LayoutParams {
        return GridLayout.LayoutParams().apply {
            rightMargin = margin
            topMargin = margin
            height = 0
            width = 0
            columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
            rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
        }
    }

    fun prepareGridLayout(gridLayout: GridLayout, column: Int, rows: Int, margin: Int) {
        // Removing the old children first means the new row and column counts apply to an empty
        // grid.
        gridLayout.removeAllViews()
        gridLayout.setClipToPadding(false)
        gridLayout.alignmentMode = GridLayout.ALIGN_BOUNDS
        gridLayout.columnCount = column
        gridLayout.rowCount = rows
        gridLayout.setPadding(margin, 0, 0, margin)
        gridLayout.isClickable = false
        gridLayout.isFocusable = false
        gridLayout.visibility = View.VISIBLE
    }

    /**
     * A cell tap moves the selection and restores the previous cell's background. A palette tap
     * copies the square's imageResId into the selected cell and notifies the view model even when
     * no cell is selected. Taps that RClickUtils.allowClick rejects do nothing.
     */
    override fun onClick(v: View?) {
        if (RClickUtils.allowClick(50, true)) {
            when (v) {
                is GenerateConnectView -> {
                    lastGeneratedView?.setBackgroundResource(R.drawable.generated_deactivated)
                    lastGeneratedView = v
                    v.setBackgroundResource(R.drawable.generated_activated)
                }
                is SquareImageView -> {
                    lastGeneratedView?.setImageResource(v.imageResId)
                    levelGeneratorViewModel.onConnectViewClicked()
                }
            }
        }
    }

}
