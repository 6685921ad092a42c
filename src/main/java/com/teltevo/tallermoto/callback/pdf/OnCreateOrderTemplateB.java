/*
 * Success hands back the order the PDF was made for; failure carries nothing.
 */
package com.teltevo.tallermoto.callback.pdf;

import com.teltevo.tallermoto.model.order.RepairOrder;

/** Result of the RD order PDF, reported on the worker thread. */
public interface OnCreateOrderTemplateB {
    void OnCreateOrderTemplateBSuccess(RepairOrder order);

    void OnCreateOrderTemplateFail();
}
