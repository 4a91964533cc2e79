/*
 * Empty common superclass of the DAO classes here; it holds no state or behaviour.
 */
package com.selratix.weijian.sqlite.dao;

public class BaseDAO {
    
    public BaseDAO() {

    }
}
