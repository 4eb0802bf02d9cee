define temp-table ttCust no-undo field cName as character.
for each customer where customer.name begins "A":
end.
find first customer where customer.city = "Paris" no-error.
for each customer where customer.city = "Rome" use-index Name:
end.
for each customer:
end.
for each ttCust where ttCust.cName = "x":
end.
