package com.ixveria.android.accessibility.data

import android.content.Context
import android.view.accessibility.AccessibilityNodeInfo

import com.ixveria.android.accessibility.AccessibilityEventModel
import com.ixveria.android.accessibility.logException
import com.ixveria.android.accessibility.logVerbose
import com.ixveria.android.accessibility.OnAccessibilityEvent

class WindowContentChangeEventData : OnAccessibilityEvent {

    companion object {
        const val TAG = ""

        /**
         * Keeps the part after the first "/". For example, "com.android.settings:id/title" gives
         * "title", "a/b/c" gives "b", and "abc/" gives "". An id without "/" is returned
         * unchanged, and null gives "".
         */
        fun splitId(id: String?): String {
            try {
                if (id != null && id.contains("/")) {
                    val parts = id.split("/".toRegex()).toTypedArray()
                    return if (parts.size >= 2) {
                        parts[1]
                    } else {
                        ""
                    }
                }
                return id.orEmpty()
            } catch (e: Exception) {
                logException(
                    this,
                    "Error splitting ViewResourceId:",
                    TAG,
                    e,
                    true
                )
            }
            // Reached only when splitting threw; the error is logged and "" is returned.
            return ""
        }

    }

    override fun onAccessibilityEvent(
        context: Context,
        accessibilityEventModel: AccessibilityEventModel
    ) {
        try {
            val nodeInfo = accessibilityEventModel.eventSource
            val pkgName = accessibilityEventModel.packageName ?: ""
            val eventClassName = accessibilityEventModel.eventClassName ?: ""
            val eventText = accessibilityEventModel.eventText ?: ""
            val rootNode = accessibilityEventModel.rootInWindow

            logVerbose(
                this, "Event PackageName = "
                        + pkgName + ", eventClassName = "
                        + eventClassName + ", eventText = "
                        + eventText, TAG
            )

            if (nodeInfo != null) {
                val count = nodeInfo.childCount

                loopThroughWindowContentChange(
                    context, pkgName, nodeInfo, true,
                    count, currentChild = 0
                )
            }
        } catch (e: Exception) {
            logException(
                this, "OnWindowContentChanged Error: ",
                TAG, e
            )
        }
    }


    /**
     * Walks the subtree depth first, logging each node. The first call passes the source's child
     * count as totalChild and 0 as currentChild.
     */
    private fun loopThroughWindowContentChange(
        context: Context, pkgName: String, nodeInfo: AccessibilityNodeInfo, isFirstEvent: Boolean,
        totalChild: Int, currentChild: Int,
    ) {
        try {
            if (isFirstEvent) {
                logVerbose(this, "Window Content change First Event", TAG)
            }

            val nodeInfoText = if (nodeInfo.text != null) nodeInfo.text.toString()
                .lowercase() else ""
            val className = nodeInfo.className?.toString() ?: ""

            val id =
                if (nodeInfo.viewIdResourceName != null) splitId(nodeInfo.viewIdResourceName) else ""



            logVerbose(
                this, "pkgName = " + pkgName + ", id = " + id
                        + ", text = " + nodeInfoText + ", className = " + className, TAG, null, true
            )

            val childCount = nodeInfo.childCount
            if (totalChild == currentChild && childCount == 0) {
                return
            }
            for (i in 0 until childCount) {
                val childNode = nodeInfo.getChild(i)
                // A null child ends this node's loop, so its remaining siblings are not visited.
                if (childNode == null) {
                    return
                }
                // Each call has its own catch. A failure inside one child's subtree is logged, and
                // the loop then moves on to that child's next sibling.
                loopThroughWindowContentChange(
                    context, pkgName, childNode, false,
                    childCount, i + 1
                )
                // The child is recycled only after its whole subtree is done. The event source
                // passed in at the top is never recycled here.
                childNode.recycle()
            }
        } catch (exception: Exception) {
            logException(this, "WindowContent Exception: ", TAG, exception)
        }
    }
}
