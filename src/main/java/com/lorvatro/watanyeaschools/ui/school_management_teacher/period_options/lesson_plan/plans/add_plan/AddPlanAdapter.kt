/*
 * Drives a list editor for a lesson plan that shows either class rows (class, date and period) or
 * group rows, chosen by `type`. Each class row reads and writes the item at its position in
 * `selectedClassData`. Its period choices come from the list at the same index in `periodsData`.
 * Picking a class or a date empties that row's period slot and asks the presenter to reload it
 * with `getTeacherClassPeriods`. Group rows store chosen group ids in `selectedGroups`. The
 * selection lists are mutated in place, so whoever passed them in sees the edits.
 */
package com.lorvatro.watanyeaschools.ui.school_management_teacher.period_options.lesson_plan.plans.add_plan

import android.app.Activity
import android.app.DatePickerDialog
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.lorvatro.watanyeaschools.R
import com.lorvatro.watanyeaschools.ui.common.adapters.ATVAdapter
import com.lorvatro.watanyeaschools.ui.common.models.IdName
import com.lorvatro.watanyeaschools.ui.common.models.Period
import com.lorvatro.watanyeaschools.utils.Util
import kotlinx.android.synthetic.main.add_teacher_plan_class_list_item.view.classATV
import kotlinx.android.synthetic.main.add_teacher_plan_class_list_item.view.dateBtn
import kotlinx.android.synthetic.main.add_teacher_plan_class_list_item.view.periodATV
import kotlinx.android.synthetic.main.add_teacher_plan_group_list_item.view.groupATV
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * `type` 0 means class rows and any other value means group rows. `periodsData` is indexed by row
 * position, so slot n holds the periods for `selectedClassData[n]` and may be shorter than the row
 * list until fetches fill it.
 */
class AddPlanAdapter(private val context: Activity,
                     private var type: Int,
                     private var classesData: MutableList<IdName>?,
                     private var groupsData: MutableList<IdName>?,
                     private var periodsData: MutableList<List<Period>>?,
                     private var presenter: AddPlanPresenter,
                     private var subjectId: Long?,
                     private var selectedClassData: MutableList<AddPlanRequest.Data>?,
                     private var selectedGroups: MutableList<Long>?) : RecyclerView.Adapter<AddPlanAdapter.CustomHolder>() {

    /**
     * Shared by binding and the date picker: it parses stored `lesson_date` strings and also
     * normalises picked dates back into the same yyyy-MM-dd form.
     */
    private val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

    /**
     * The row count follows the selection list of the active mode, and a null list gives zero
     * rows.
     */
    override fun getItemCount(): Int {
        return if (type == 0) {
            selectedClassData?.size ?: 0
        } else {
            selectedGroups?.size ?: 0
        }
    }

    /**
     * Every row gets the same view type, so one adapter instance never mixes class and group
     * layouts.
     */
    override fun getItemViewType(position: Int): Int {
        return if (type == 0) 0 else 1
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomHolder {
        var viewHolder: CustomHolder? = null
        val inflater = LayoutInflater.from(context)

        when (viewType) {
            0 -> {
                val view = inflater.inflate(R.layout.add_teacher_plan_class_list_item, viewGroup, false)
                viewHolder = CustomHolder(view, 0)

            }
            1 -> {
                val view = inflater.inflate(R.layout.add_teacher_plan_group_list_item, viewGroup, false)
                viewHolder = CustomHolder(view, 1)
            }
        }
        // Only 0 and 1 are handled; any other view type would leave the holder null and throw
        // here, but `getItemViewType` returns only those two values.
        return viewHolder!!
    }

    override fun onBindViewHolder(holderView: CustomHolder, position: Int) {
        val container = holderView.itemView
        val deleteBtn = container.findViewById<ImageButton>(R.id.deleteImageBTN)
        if (type == 0) {
            // Reformats the stored date as day, full month name and year in the locale from
            // `Util.getLocale()`.
            val outputFormat = SimpleDateFormat("dd MMMM yyyy", Locale(Util.getLocale()))
            val data = selectedClassData?.get(position)
            data?.lesson_date?.let { date ->
                val outputDateStr = outputFormat.format(formatter.parse(date) ?: Date())
                container.dateBtn?.text = outputDateStr

            }
            // With a single row the delete button is hidden, so this button can never remove the
            // last row.
            if ((selectedClassData?.size ?: 0) > 1) {
                deleteBtn?.visibility = View.VISIBLE
            } else {
                deleteBtn?.visibility = View.GONE
            }
            val lessonClass = data?.lessonClass
            // The class name is shown only when the row's class id matches an entry in
            // `classesData`; on duplicates the first match wins.
            if (classesData?.isNotEmpty() == true && selectedClassData?.isNotEmpty() == true && lessonClass != null) {
                val currentClass = classesData?.filter { o ->
                    o.id == lessonClass
                }
                if (currentClass?.isNotEmpty() == true) {
                    container.classATV?.setText(currentClass[0].name)
                }

                data?.lesson_date?.let {
                    // Periods are requested only when none have been loaded yet
                    if (periodsData?.isNotEmpty() != true) {
                        presenter.getTeacherClassPeriods(lessonClass, it, subjectId!!, position)
                    }
                }
            } else {
                container.classATV?.setText("")
            }

            val lessonPeriod = data?.lesson_period_id
            // The `position < size` check keeps rows whose periods have not arrived yet from
            // indexing past the end of `periodsData`.
            if (periodsData?.isNotEmpty() == true && position < periodsData!!.size && selectedClassData?.isNotEmpty() == true && lessonPeriod != null) {
                val currentPeriod = periodsData?.get(position)?.filter { o -> o.id == lessonPeriod }
                if (currentPeriod?.isNotEmpty() == true) {
                    container.periodATV?.setText(currentPeriod[0].name)
                } else {
                    // A stored period id that is missing from this row's loaded periods is
                    // dropped. The row is replaced by a new `Data` with the same class and date
                    // but a null period, so a stale period cannot be submitted.
                    container.periodATV?.setText("")
                    selectedClassData?.set(position, AddPlanRequest.Data(data?.lessonClass,
                            data?.lesson_date, null
                    ))
                }
            } else {
                container.periodATV?.setText("")
            }

            // Drop-down adapters are rebuilt on every bind, so they always reflect the current
            // lists.
            val classAdapter = ATVAdapter(
                    context, R.layout.drop_down_text, classesData)
            container.classATV?.setAdapter(classAdapter)
            container.classATV?.threshold = 1;
            // `TYPE_NULL` keeps the soft keyboard away, so the field works as a pick list rather
            // than free text.
            container.classATV?.inputType = InputType.TYPE_NULL

            Log.e("adapter count: ", "" + classAdapter.count)
            container.classATV?.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    // The list opens on press only when there are classes to show. The view's own
                    // touch handling still runs, and its result is returned.
                    if (event?.action == MotionEvent.ACTION_DOWN)
                        if (classesData?.isNotEmpty() == true) {
                            container.classATV?.showDropDown()
                        }
                    return v?.onTouchEvent(event) ?: true
                }
            })

            container.classATV?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, dropDownIndex: Int, id: Long) {
                    // After the row's class id is set, periods are fetched only if a date is also
                    // set. A row without a date waits until one is picked in `showDatePicker`.
                    selectedClassData!![position].lessonClass = classesData!![dropDownIndex].id!!
                    if (selectedClassData!![position].lesson_date != null) {

                        // Emptying the slot and redrawing blanks the old period choices right
                        // away, before the new fetch for this row completes.
                        if (periodsData!!.size > position) {
                            periodsData!![position] = arrayListOf()
                            notifyItemChanged(position)
                        }

                        presenter.getTeacherClassPeriods(selectedClassData!![position].lessonClass!!, selectedClassData!![position].lesson_date!!, subjectId!!, position)
                    }
                }
            })


            // The period drop-down is wired only when this row has a loaded period list.
            if (periodsData?.isNotEmpty() == true && position < periodsData!!.size) {
                val periodAdapter = ATVAdapter(
                        context, R.layout.drop_down_text, periodsData!![position])
                container.periodATV?.setAdapter(periodAdapter)
                container.periodATV?.threshold = 1;
                container.periodATV?.inputType = InputType.TYPE_NULL

                Log.e("adapter count: ", "" + periodAdapter.count)
                container.periodATV?.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        if (event?.action == MotionEvent.ACTION_DOWN)
                            if (periodsData?.get(position)?.isNotEmpty() == true) {
                                container.periodATV?.showDropDown()
                            }
                        return v?.onTouchEvent(event) ?: true
                    }
                })

                container.periodATV?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, dropDownIndex: Int, id: Long) {
                        // Stores the picked period's id on this row; it becomes null if the row's
                        // list lacks that index.
                        selectedClassData?.let { it[position].lesson_period_id = periodsData?.get(position)?.get(dropDownIndex)?.id }
                    }
                })
            } else {
                // Blanks the period text when no period list is available for this row.
                container.periodATV?.setText("")
                // A recycled view may still hold another row's period list and listeners.
                container.periodATV?.setOnTouchListener(null)
                container.periodATV?.setOnItemClickListener(null)
            }
            // Opens the date picker for this row when the date button is tapped.
            container.dateBtn?.setOnClickListener {
                showDatePicker(position)
            }
        } else {
            if ((selectedGroups?.size ?: 0) > 1) {
                deleteBtn?.visibility = View.VISIBLE
            } else {
                deleteBtn?.visibility = View.GONE
            }
            // A group id of 0 marks a row with no group chosen yet, so its field shows blank.
            if (selectedGroups!![position] != 0L) {
                // When several groups share the id, the first match supplies the shown name.
                val currentGroup = groupsData?.filter { o -> o.id == selectedGroups?.get(position) }

                if (currentGroup?.isNotEmpty() == true) {
                    container.groupATV?.setText(currentGroup[0].name)
                }
            } else {
                container.groupATV?.setText("")
            }
            // Groups drop-down adapter
            val groupAdapter = ATVAdapter(
                    context, R.layout.drop_down_text, groupsData)
            container.groupATV?.setAdapter(groupAdapter)
            container.groupATV?.threshold = 1;
            container.groupATV?.inputType = InputType.TYPE_NULL

            Log.e("adapter count: ", "" + groupAdapter.count)

            container.groupATV?.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    if (event?.action == MotionEvent.ACTION_DOWN)
                        if (groupsData?.isNotEmpty() == true) {
                            container.groupATV?.showDropDown()
                        }
                    return v?.onTouchEvent(event) ?: true
                }
            })

            container.groupATV?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, dropDownIndex: Int, id: Long) {
                    // Writes the chosen group id straight into the shared selection list at this
                    // row.
                    selectedGroups!![position] = groupsData!![dropDownIndex].id!!
                }
            })

        }
        // Deletion is handed to the hosting screen, and only an `AddPlanActivity` host reacts;
        // under any other context the tap does nothing.
        deleteBtn?.setOnClickListener {
            when (context) {

                is AddPlanActivity -> {
                    context.deleteClassGroup(position)
                }
            }
        }
    }

    /**
     * Opens a picker set to today. The picked date is stored on the row and, when the row already
     * has a class, its periods are reloaded.
     */
    private fun showDatePicker(position: Int) {
        val c = Calendar.getInstance()
        val yearN = c.get(Calendar.YEAR)
        val monthN = c.get(Calendar.MONTH)
        val dayN = c.get(Calendar.DAY_OF_MONTH)
        val datePickerDialog = DatePickerDialog(context, DatePickerDialog.OnDateSetListener { view, year, month, day ->
            val date = "$year-${month + 1}-$day"
            // Parsing and formatting again pads the parts, turning "…-3-5" into "…-03-05", which
            // matches the stored form.
            val str = formatter.format(formatter.parse(date) ?: Date())
            selectedClassData!![position].lesson_date = str
            val dataItem = selectedClassData?.get(position)
            dataItem?.lessonClass?.let { id ->
                if ((periodsData?.size ?: 0) > position) {
                    periodsData!![position] = arrayListOf()
                    notifyItemChanged(position)
                }
                // The fetch is keyed by row position, so its result belongs to this row's slot in
                // `periodsData`.
                presenter.getTeacherClassPeriods(selectedClassData!![position].lessonClass!!, selectedClassData!![position].lesson_date!!, subjectId!!, position)
                notifyItemChanged(position)
            }
            // Without a class nothing is fetched, but the row still shows its new date.
            if (dataItem?.lessonClass == null) notifyItemChanged(position)

            Log.e("Date: ", "" + date)
        }, yearN, monthN, dayN)
        datePickerDialog.show()
    }

    /**
     * Holds the inflated row, and binding reaches the row's views through `itemView`.
     */
    inner class CustomHolder(itemView: View, type: Int) : RecyclerView.ViewHolder(itemView)

}
