package com.sohu.gamecenter.model;

import java.io.Serializable;

/**
 * Make data object type to avoid confusion
 */
public interface IDataItem extends Serializable{
    
}
