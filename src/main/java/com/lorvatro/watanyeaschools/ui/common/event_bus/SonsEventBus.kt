/*
 * Read-only holder for one son index, set at construction.
 */
package com.lorvatro.watanyeaschools.ui.common.event_bus

class SonsEventBus(val sonIndex: Int)
