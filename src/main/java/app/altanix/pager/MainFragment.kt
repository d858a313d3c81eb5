/*
 * Shows a paged set of page images: onCreateView reads a stored string preference to fix the page
 * count at 27 or 18, then onViewCreated attaches SurahPageAdapter to the ViewPager and binds the
 * SlidingLayout tab strip to that pager. For each position, the adapter reads the preference
 * again, turns the position into a drawable name, sets that image and attaches a
 * PageTouchListener. pageCount is shared state: it is written in onCreateView and read by
 * getCount, so the adapter is only created once onCreateView has run.
 */
package app.altanix.pager

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dynoboyz.al_altanix.R
import com.dynoboyz.al_altanix.SlidingLayout
import app.gesture.listener.PageTouchListener

/**
 * Which edition's page images this fragment shows depends on the stored "example-al_altanix"
 * preference.
 */
class MainFragment : Fragment() {
    /**
     * Stays 0 until onCreateView runs; getCount returns it as the number of pages.
     */
    var pageCount = 0
    var preferences: SharedPreferences? = null

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // If activity is null, preferences stays null, the safe call below yields null rather than
        // "KUBRA", and the count falls to 18.
        preferences = activity?.getSharedPreferences("example-al_altanix", Context.MODE_PRIVATE)
        // Only the exact value "KUBRA" gives 27 pages; a missing key reads as "SUGHRA", and any
        // other value gives 18.
        pageCount = if (preferences?.getString("example-al_altanix", "SUGHRA") == "KUBRA")
            27
        else 18

        return inflater.inflate(R.layout.fragment_main, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewPager = view.findViewById<ViewPager>(R.id.viewpager)
        viewPager.adapter = SurahPageAdapter()

        val slidingTabs = view.findViewById<SlidingLayout>(R.id.sliding_tabs)
        slidingTabs.setViewPager(viewPager)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Inner, so it can read the fragment's pageCount, preferences, activity and resources.
     */
    inner class SurahPageAdapter : PagerAdapter() {
        /**
         * Both fields are shared by all instantiateItem calls and are overwritten on each one, so
         * a position that no branch matches keeps the previous call's values.
         */
        var pageNumber = 0
        var pageKey: String? = null

        @SuppressLint("ClickableViewAccessibility")
        override fun instantiateItem(viewGroup: ViewGroup, position: Int): Any {
            // Throws if the fragment is no longer attached to an activity.
            val inflater = activity!!.layoutInflater
            val layout = inflater.inflate(
                    R.layout.pager_item, viewGroup, false)
            // The adapter adds the page to the container itself and returns the same view as the
            // key, which isViewFromObject and destroyItem rely on.
            viewGroup.addView(layout)

            // One-based, so ViewPager position 0 becomes 1.
            val argSurah = position + 1

            // The preference is read again for every page, and here the test is for "SUGHRA"
            // rather than "KUBRA", so a third value gives 18 pages but takes the else branch.
            preferences = activity?.getSharedPreferences("example-al_altanix", Context.MODE_PRIVATE)
            if (preferences?.getString("example-al_altanix", "SUGHRA") == "SUGHRA") {
                // Worked keys: 1 gives "1_sughra", 2–6 map to themselves, 7 gives 15 and 13 gives
                // 21, 14 gives 23, 15 gives 28, and 16–18 give 25–27.
                when (argSurah) {
                    1 -> {
                        pageNumber = argSurah
                        pageKey = pageNumber.toString() + "_sughra"
                    }
                    2, 3, 4, 5, 6 -> {
                        pageNumber = argSurah
                        pageKey = argSurah.toString()
                    }
                    7, 8, 9, 10, 11, 12, 13 -> {
                        pageNumber = argSurah + 8
                        pageKey = pageNumber.toString()
                    }
                    14 -> {
                        pageNumber = argSurah + 9
                        pageKey = pageNumber.toString()
                    }
                    15 -> {
                        pageNumber = argSurah + 13
                        pageKey = pageNumber.toString()
                    }
                    16, 17, 18 -> {
                        pageNumber = argSurah + 9
                        pageKey = pageNumber.toString()
                    }
                }

                // For example, argSurah 7 builds "page15".
                val drawableName = "page" + pageKey!!
                val id = resources.getIdentifier(drawableName, "drawable", context!!.packageName)

                val currentImage = layout.findViewById<ImageView>(R.id.item_img)
                currentImage.setImageResource(id)

                currentImage.setOnTouchListener(PageTouchListener(activity))

            } else {
                when (argSurah) {
                    1 -> {
                        pageNumber = argSurah

                        // Only the first page gets a suffix; in this branch pageNumber is left
                        // unchanged for the other positions.
                        pageKey = pageNumber.toString() + "_kubra"
                    }
                    else -> pageKey = argSurah.toString()
                }

                val drawableName = "page" + pageKey!!
                val id = resources.getIdentifier(drawableName, "drawable", context!!.packageName)

                val currentImage = layout.findViewById<ImageView>(R.id.item_img)
                currentImage.setImageResource(id)
                currentImage.setOnTouchListener(PageTouchListener(activity))

            }

            return layout
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Identity check, because instantiateItem returns the inflated layout itself as the
            // key.
            return `object` === view
        }

        override fun getCount(): Int {
            return pageCount
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Undoes the addView done in instantiateItem.
            container.removeView(obj as View)
        }

        override fun getPageTitle(position: Int): CharSequence {
            // Title numbers are one-based: position 0 is "Page 1".
            return "Page " + (position + 1)
        }
    }
}
