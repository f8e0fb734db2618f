/*
 * Read-only holder for a single list position and nothing else.
 */
package com.lorvatro.watanyeaschools.ui.common.event_bus

class LessonPlanEventBus(val position: Int)
