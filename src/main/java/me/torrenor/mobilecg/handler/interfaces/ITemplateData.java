/*
 * Declares reading all template data, setting a strength per int template id, and an
 * updateTemplate call that takes no arguments.
 */
package me.torrenor.mobilecg.handler.interfaces;

import java.util.List;

import me.torrenor.mobilecg.model.TemplateData;

public interface ITemplateData {
    List<TemplateData> getAllTemplateData();

    void setTemplateStength(int templateId,int stength);

    void updateTemplate();
}
