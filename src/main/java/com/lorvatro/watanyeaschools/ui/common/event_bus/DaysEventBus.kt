/*
 * Read-only holder for a nullable day id and a list position.
 */
package com.lorvatro.watanyeaschools.ui.common.event_bus

class DaysEventBus(val dayId: Int?, val position: Int)
