/*
 * Read-only holder for one nullable position, set at construction.
 */
package com.lorvatro.watanyeaschools.ui.common.event_bus

class UploadFileEventBus(val position: Int?)
