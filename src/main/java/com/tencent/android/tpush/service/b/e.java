/*
 * Runnable whose run passes two fields of its parent, plus null, to a static method.
 */
package com.tencent.android.tpush.service.b;

class e implements Runnable
{
  final d a_3;

  e(d parent)
  {
    this.a_3 = parent;
  }

  @Override
  public void run()
  {
    a.access$5400(this.a_3.b, this.a_3.a_3, null);
  }
}
