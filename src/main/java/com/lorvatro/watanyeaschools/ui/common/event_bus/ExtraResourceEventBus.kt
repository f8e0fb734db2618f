/*
 * Read-only holder for a single list position, set at construction.
 */
package com.lorvatro.watanyeaschools.ui.common.event_bus

class ExtraResourceEventBus(val position: Int)
