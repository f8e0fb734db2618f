/*
 * Read-only holder pairing a nullable subject id with a filter date string.
 */
package com.lorvatro.watanyeaschools.ui.common.event_bus

class SubjectDateEventBus(val selectedSubjectId: Long?, val filterDate: String?)
