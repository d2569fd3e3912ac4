package com.mellario.adapter.holder;

/**
 * @description
 *              用于item回收
 * 
 */
public class ViewHolder {
    /**
     * 所属索引
     */
    public int index;
    /**
     * 当前绑定数据
     */
    public Object item;
    
    /**
     * 当前绑定数据状态
     */
    public int state;
}
