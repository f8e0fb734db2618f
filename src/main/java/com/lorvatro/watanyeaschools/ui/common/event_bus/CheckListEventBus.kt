/*
 * Read-only holder for a single nullable Int, type, with no behaviour.
 */
package com.lorvatro.watanyeaschools.ui.common.event_bus

class CheckListEventBus(val type: Int?)
