/*
 * Keeps a first-in, first-out queue of tasks for one resource, holding at most one task per ident.
 */
package com.selratix.weijian.load.core;

import java.util.ArrayList;
import java.util.List;

public class AsyncLoadResTaskTool<OnlyIdent,Cookie, ResouceIdent, Data> {
	
	List<AsyncLoadResTask<OnlyIdent,Cookie, ResouceIdent, Data>> tasks;
	
	public AsyncLoadResTaskTool(){
		tasks = new ArrayList<AsyncLoadResTask<OnlyIdent,Cookie, ResouceIdent, Data>>();
	}
	
	public AsyncLoadResTask<OnlyIdent,Cookie, ResouceIdent, Data> addTask(AsyncLoadResTask<OnlyIdent,Cookie, ResouceIdent, Data> task){
		
		AsyncLoadResTask<OnlyIdent,Cookie, ResouceIdent, Data> oldTask = null;
		for(int i=0;i<tasks.size();i++){
			// Matches on ident directly, so stored idents must be non-null. Example: queue [A,B]
			// plus B' with B's ident becomes [A,B'] and returns B.
			if(tasks.get(i).getIdent().equals(task.getIdent())){
				oldTask = tasks.get(i);
				tasks.remove(i);
				break;
			}
		}
		
		tasks.add(task);
		
		return oldTask;
	}
	
	public AsyncLoadResTask<OnlyIdent,Cookie, ResouceIdent, Data> readTask(){
		return tasks.size()==0?null:tasks.remove(0);
	}

}
