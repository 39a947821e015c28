package com.dravirex.xflibrary.manage.impl;

/**
 * 创建请求参数 接口
 */
public interface IRequestParamFactory {

    /**
     * 通过传入的请求标识获取对应的请求参数
     * 
     * @param obj 请求标识 （用于key的选择）
     */
    public <T> T getParams(String obj);
    
    /**
     * 通过传入的请求标识获取对应的请求url
     * 
     * @param obj 请求标识 （用于key的选择）
     */
    public String getUrl(String obj);
}
